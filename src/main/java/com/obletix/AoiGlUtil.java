package com.obletix;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Static GL helpers for the shaders and the expanders (BaseExpanderGLES20's instance methods call
 * these). All must run on the thread that holds the GL context.
 */
final class AoiGlUtil {
	private AoiGlUtil() {
	}

	/**
	 * Throws on the first queued GL error, naming the operation, so any further queued errors are
	 * left for the next check.
	 */
	static void checkGlError(String tag, String op) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			String msg = String.format("[%s] OpenGL err:0x%08X", op, error);
			Log.e(tag, msg);
			throw new RuntimeException(msg);
		}
	}

	static void checkGlError(String tag) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			String msg = String.format("OpenGL err:0x%08X", error);
			Log.e(tag, msg);
			throw new RuntimeException(msg);
		}
	}

	/** 0 is never a generated name, so unset IDs are skipped. */
	static void deleteTexture(int texID) {
		if (texID != 0) {
			GLES20.glDeleteTextures(1, new int[] { texID }, 0);
		}
	}

	static void deleteRenderBuf(int renderID) {
		if (renderID != 0) {
			GLES20.glDeleteRenderbuffers(1, new int[] { renderID }, 0);
		}
	}

	static void deleteFrameBuffer(int frameID) {
		if (frameID != 0) {
			GLES20.glDeleteFramebuffers(1, new int[] { frameID }, 0);
		}
	}
}
