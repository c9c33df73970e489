/*
 * Adds to IExpander the GLES 2.0 expander operations, none taking GL10: setup, resize, drawing,
 * texture matrix and view control.
 */
package com.obletix;

import android.graphics.Bitmap;

interface IExpanderGLES20 extends IExpander {
	void initialize();
	
	void changeSize(int width, int height);
	
	void drawFrame();
	
	Bitmap drawFrame(int w, int h);

	float[] getSTMatrix();
	
	void setEisMargin(float hOffset, float vOffset);
	
	void setScale(float scale);
	
	void setViewPosition(float left, float top);
	
	void setRotate(int rotateMode);

	void setFrontModeAspect(float aspectRatio);

	/**
	 * Fills both limit objects in place rather than returning values.
	 */
	void getLimitedPosition(IAofExpander.LimitPos xLimit, IAofExpander.LimitPos yLimit);
	
	void setLensCalib(float pitch, float yaw, float roll, float offsetX, float offsetY,
			float radius);
}
