package com.obletix;

import android.graphics.PointF;

/**
 * The old panel mesh for OpenGL ES 2.0, whose expander flips v with its texture matrix: v is
 * stored flipped so the picture comes out as in GL ES 1.
 */
class OldPanelPrimitiveGLES20 extends OldPanelPrimitive {
	OldPanelPrimitiveGLES20(PointF center, float srcAspect) {
		super(center, srcAspect);
	}

	@Override
	protected float texV(float v) {
		return 1f - v;
	}
}
