package com.ao.sdk.expanderview;

import com.obletix.IAofExpander;

/**
 * Renderer for a bitmap source: a 2D texture that the view fills with GLUtils.texImage2D
 * (aoToDrawImage, aoToDrawRawImage). No SurfaceTexture is made.
 */
class AoTexture2DRender extends AoExpanderRender {
	AoTexture2DRender(int glVersion, int unfoldMode, IRenderCallback callback) {
		super(glVersion, unfoldMode, callback, IAofExpander.SHADER_2D);
	}
}
