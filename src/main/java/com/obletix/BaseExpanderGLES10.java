package com.obletix;

import android.opengl.GLES10;

/**
 * Shared state of the OpenGL ES 1.0 expanders (GLES10 static calls): the main texture, its
 * texture target and the clear colour. Calls must run on the thread holding the GL context.
 */
abstract class BaseExpanderGLES10 implements IExpander {
	protected int mTextureID;
	protected int mShaderType;
	protected IExpander.ARGB mARGB = new IExpander.ARGB();
	protected int mViewMode = IAofExpander.VIEWMODE_VERTICAL;

	protected BaseExpanderGLES10(int textureID, int textureTarget) {
		mTextureID = textureID;
		mShaderType = textureTarget;
	}

	public abstract void drawFrame();

	public abstract void changeSize(int width, int height);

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

	public void glClearColor() {
		GLES10.glClearColor(mARGB.R, mARGB.G, mARGB.B, mARGB.A);
	}
}
