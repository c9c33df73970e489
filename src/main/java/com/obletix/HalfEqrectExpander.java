/*
 * Renders a flat half-equirectangular mesh, built once by HalfEqrectPrimitive, as two side-by-side
 * copies so horizontal panning can wrap. changeSize sets an orthographic projection.
 * setViewPosition and setScale store an offset and a zoom, which drawFrame turns into each copy's
 * model-view matrix. The constructor runs createVertices after the base constructor, so the vertex
 * buffers and the count exist before the first frame.
 */
package com.obletix;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

class HalfEqrectExpander extends BaseExpanderGLES20 {
	public final static String TAG = "HalfEqrectExpander";
	public final static String VERSION = "160311.0";
	
	private HalfEqrectPrimitive mHalfERPri = null;
	private int mPrimitiveNum = 0;
	private float mHeightOffsetScale = 1;
	private float mScale = 1f;
	/**
	 * Horizontal pan offset, wrapped into one copy's width (2 × mScale) by setViewPosition.
	 * mAngleY holds the clipped vertical offset.
	 */
	private float mAngleX = 0;
	private float mAngleY = 0;

	public HalfEqrectExpander(int textureID, int shaderType, PointF center, float depression) {
		super(textureID, shaderType, center, depression);
		createVertices();
	}

	@Override
	protected void createVertices() {
		// The grid is 128 columns by 32 rows. mEisMargin goes in as the primitive's inSilverWidth,
		// which shortens every row.
		mHalfERPri = new HalfEqrectPrimitive(mCenter, 128, 32, mDepression, mEisMargin);
		mPolygonVertices = mHalfERPri.getPolygonVertices();
		mUVVertices = mHalfERPri.getUVVertices();
		mPrimitiveNum = mHalfERPri.getPrimitiveNum();
	}
	
	@Override
	public void drawFrame() {
		glClearColor();
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		
		GLES20.glUseProgram(mProgram);
		GlUtils.checkGlError(TAG, "glUseProgram");
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(mShaderType, mTextureID);
		
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GlUtils.checkGlError(TAG, "glEnableVertexAttribArray maPositionHandle");
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 
				POLYGON_VERTICES_STRIDE, mPolygonVertices.position(0));
		GlUtils.checkGlError(TAG, "glVertexAttribPointer maPosition");
		
		GLES20.glEnableVertexAttribArray(maTextureHandle);
		GlUtils.checkGlError(TAG, "glVertexAttribPointer maTextureHandle");
		GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, 
				UV_VERTICES_STRIDE, mUVVertices.position(0));
		GlUtils.checkGlError(TAG, "glEnableVertexAttribArray maTextureHandle");
		
		GLES20.glUniformMatrix4fv(muProjectionMatHandle, 1, false, mProjectionMat, 0);
		
		GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
		
		// Translate is followed by scale in the combined matrix, so each vertex is scaled first
		// and then shifted by (-mAngleX, mAngleY).
		Matrix.setIdentityM(mModelViewMat, 0);
		Matrix.translateM(mModelViewMat, 0, -mAngleX, mAngleY , 0);
		Matrix.scaleM(mModelViewMat, 0, mScale, mScale, 1);
		
		if (isInverse()) {
			Matrix.rotateM(mModelViewMat, 0, 180, 0f, 0f, 1f);
		}
		
		GLES20.glUniformMatrix4fv(muModelViewMatHandle, 1, false, mModelViewMat, 0);
		
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mPrimitiveNum);
		GlUtils.checkGlError(TAG, "glDrawArrays");
		
		// Second copy placed to the right so horizontal scrolling wraps around
		Matrix.setIdentityM(mModelViewMat, 0);
		// 2 - mAngleX + (mScale - 1) * 2 equals 2 × mScale - mAngleX, which is one scaled width
		// further right, so the two copies touch. With mScale 1 and mAngleX 0.5, the first copy
		// spans [-1.5, 0.5] and this one spans [0.5, 2.5].
		Matrix.translateM(mModelViewMat, 0, 2 - mAngleX + (mScale - 1) * 2, mAngleY , 0);
		Matrix.scaleM(mModelViewMat, 0, mScale, mScale, 1);
		
		if (isInverse()) {
			Matrix.rotateM(mModelViewMat, 0, 180, 0f, 0f, 1f);
		}
		
		GLES20.glUniformMatrix4fv(muModelViewMatHandle, 1, false, mModelViewMat, 0);
		
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mPrimitiveNum);
		GlUtils.checkGlError(TAG, "glDrawArrays");
		
		// Blocks until both draws have completed.
		GLES20.glFinish();
	}
	
	@Override
	public synchronized void changeSize(int width, int height) {
		super.changeSize(width, height);
		
		GLES20.glViewport(0, 0, width, height);
		
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		
		Matrix.setIdentityM(mProjectionMat, 0);
		// The orthographic box matches the mesh's [-1, 1] coordinates, so the mesh maps straight
		// onto the viewport.
		Matrix.orthoM(mProjectionMat, 0, -1f, 1f, -1f, 1f, 4f, -4f);
		
		mHeightOffsetScale = (float)width / height;
	}

	@Override
	public synchronized void setScale(float scale) {
		mScale = scale;
		// Re-applies the current position, so the vertical limits and the wrap width follow the
		// new scale.
		setViewPosition(mAngleX, mAngleY);
	}

	@Override
	public void setViewPosition(float xv, float yv) {
		IAofExpander.LimitPos px = new IAofExpander.LimitPos();
		IAofExpander.LimitPos py = new IAofExpander.LimitPos();
		getLimitedPosition(px, py);
		float clipped = px.clip(xv);
		
		// Wrap the horizontal position into one display width
		float dispWidth = 2f * mScale;
		// The x limits are infinite, so clipped equals xv. Java's % keeps the dividend's sign, so
		// with mScale 1, xv 3 gives 1 and xv -0.5 gives 2 + (-0.5) = 1.5.
		if (xv >= 0) {
			mAngleX = clipped % dispWidth;
		} else {
			mAngleX = dispWidth + clipped % (-dispWidth);
		}
		mAngleY = py.clip(yv);
	}

	@Override
	public void setRotate(int rotateMode) {
		Log.i(TAG, "setRotate isn't supported for HalfEqRect");
	}

	@Override
	public void setFrontModeAspect(float aspectRatio) {
		Log.i(TAG, "setFrontModeAspect isn't supported for HalfEqRect");
	}

	@Override
	public void getLimitedPosition(IAofExpander.LimitPos xLimit, IAofExpander.LimitPos yLimit) {
		if (xLimit != null) {
			xLimit.set(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
		}
		if (yLimit != null) {
			// Vertical travel grows with zoom: scale 1 allows only 0, and scale 1.5 allows [-0.5,
			// 0.5]. A null limit is skipped.
			float v = mScale - 1;
			yLimit.set(-v, v);
		}
	}
	
	@Override
	public void dumpVersion() {
		Log.i(TAG, "ver:"+VERSION);
	}
}
