package com.obletix;

/**
 * GL error check used by the single-program expanders (not android.opengl.GLUtils).
 */
final class GlUtils {
	private GlUtils() {
	}

	/** Throws on the first queued GL error, like AoiGlUtil. */
	static void checkGlError(String tag, String op) {
		AoiGlUtil.checkGlError(tag, op);
	}
}
