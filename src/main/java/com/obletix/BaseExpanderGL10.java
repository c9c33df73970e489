package com.obletix;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shared state of the expanders that draw through the renderer's GL10 object: the main texture,
 * its texture target and the clear colour.
 */
abstract class BaseExpanderGL10 implements IExpander {
	protected int mTextureID;
	protected int mShaderType;
	protected IExpander.ARGB mARGB = new IExpander.ARGB();
	protected int mViewMode = IAofExpander.VIEWMODE_VERTICAL;

	protected BaseExpanderGL10(int textureID, int textureTarget) {
		mTextureID = textureID;
		mShaderType = textureTarget;
	}

	public abstract void drawFrame(GL10 gl);

	public abstract void changeSize(GL10 gl, int width, int height);

	public abstract void setViewPosition(float x, float y);

	public abstract void setScale(float scale);

	@Override
	public void setBGColor(IExpander.ARGB argb) {
		mARGB = argb;
	}

	@Override
	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
	}

	public void glClearColor(GL10 gl) {
		gl.glClearColor(mARGB.R, mARGB.G, mARGB.B, mARGB.A);
	}
}
