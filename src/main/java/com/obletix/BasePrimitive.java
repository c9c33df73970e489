package com.obletix;

import android.graphics.PointF;

/**
 * Base of the fisheye meshes. Centres are in texture coordinates (0..1).
 */
class BasePrimitive {
	BasePrimitive() {
	}

	/** The centre of the image circle; null means the middle of the texture. */
	protected PointF getCenter(PointF center) {
		return (center != null) ? center : new PointF(0.5f, 0.5f);
	}
}
