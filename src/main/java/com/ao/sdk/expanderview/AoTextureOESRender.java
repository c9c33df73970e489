package com.ao.sdk.expanderview;

import android.graphics.SurfaceTexture;

import com.obletix.IAofExpander;

/**
 * Renderer for a video source: an external (OES) texture fed through a SurfaceTexture, which the
 * view hands to the app (e.g. for a MediaPlayer Surface). Each frame latches the newest image.
 */
class AoTextureOESRender extends AoExpanderRender {
	private SurfaceTexture mSurfaceTexture = null;

	AoTextureOESRender(int glVersion, int unfoldMode, IRenderCallback callback) {
		super(glVersion, unfoldMode, callback, IAofExpander.SHADER_OES);
	}

	@Override
	protected void onTextureCreated(SurfaceTexture texture) {
		mSurfaceTexture = texture;
	}

	@Override
	protected void onBeforeDraw() {
		if (mSurfaceTexture != null) {
			mSurfaceTexture.updateTexImage();
		}
	}
}
