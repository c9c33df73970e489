/*
 * Draws a panel of panes with GLES20 shaders, building vertex and per-pane UV buffers from an
 * OldPanelPrimitiveGLES20 using the center and source aspect held by the base class. Unlike
 * drawing with the fixed-function matrix stack, it computes one model-view matrix for each of
 * panes 0 and 1 whenever the scale or position changes. drawFrame uploads that pane's matrix and
 * shifts the UV read offset by the vertical position. Rotation and front-mode aspect are only
 * logged, and panning limits are fixed.
 */
package com.obletix;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/*
 *  Renderer class for old panel
 */
class OldPanelExpanderGLES20 extends BaseExpanderGLES20 {
	public static final String TAG = "PanelExpanderGLES20";
	public static final String VERSION = "141225.0";

	private FloatBuffer[] mUVVerticesAry = null;
	private float mAngleX = 0.f;
	private float mAngleY = 0.f;
	private float mScale = 1f;

	private int mPanesNum = 0;
	private OldPanelPrimitiveGLES20 mPanelPrimitive = null;
	/**
	 * This two-dimensional array hides the inherited single matrix of the same name inside this
	 * class; drawFrame uploads the entry for the pane being drawn.
	 */
	private float[][] mModelViewMat = null;

	OldPanelExpanderGLES20(int textureID, int shaderType, PointF center, float srcAspect) {
		super(textureID, shaderType, center, srcAspect);
		createVertices();
	}

	@Override
	protected void createVertices() {
		// mCenter and mSrcAspect come from the base constructor, which runs before this call.
		mPanelPrimitive = new OldPanelPrimitiveGLES20(mCenter, mSrcAspect);
		mPanesNum = mPanelPrimitive.getPanesNum();
		mPolygonVertices = mPanelPrimitive.getPolygonVertices();

		mUVVerticesAry = new FloatBuffer[mPanesNum];
		for(int pane=0; pane<mPanesNum; pane++) {
			mUVVerticesAry[pane] = mPanelPrimitive.getUVVertices(pane);
		}

		// one 4x4 model-view matrix for each of the two panels
		mModelViewMat = new float[2][];
		for(int i=0;i<mModelViewMat.length;i++) {
			mModelViewMat[i] = new float[16];
		}
		// Fills the matrices now, so a frame drawn before any setter call still has valid
		// transforms.
		updateModelViewMatrix();
	}

	/*
	 * Get version informations implementing interface
	 */

	@Override
	public void dumpVersion() {
		Log.i(TAG, "ver:" + VERSION );
	}

	@Override
	public void drawFrame() {
		glClearColor();
		// Redraw background and depth
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GLES20.glUseProgram(mProgram);
		GlUtils.checkGlError( TAG, "glUseProgram" );

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(mShaderType, mTextureID);

		for(int pane=0; pane<mPanesNum; pane++) {
			// Make projection front
			((Buffer) mPolygonVertices).position(0);
			GLES20.glEnableVertexAttribArray(maPositionHandle);
			GlUtils.checkGlError(TAG, "glEnableVertexAttribArray maPositionHandle");
			GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,
					3 * 4, mPolygonVertices);
			GlUtils.checkGlError( TAG, "glVertexAttribPointer maPosition" );

			((Buffer) mUVVerticesAry[pane]).position(mPanelPrimitive.calcUVLength(mAngleY));
			GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false,
					2 * 4, mUVVerticesAry[pane]);
			GlUtils.checkGlError( TAG, "glVertexAttribPointer maTextureHandle" );
			GLES20.glEnableVertexAttribArray(maTextureHandle);
			GlUtils.checkGlError( TAG, "glEnableVertexAttribArray maTextureHandle" );

			// Projection and texture matrices are shared by all panes; only the model-view matrix
			// changes per pane.
			GLES20.glUniformMatrix4fv(muProjectionMatHandle, 1, false, mProjectionMat, 0);
			GLES20.glUniformMatrix4fv(muModelViewMatHandle, 1, false, mModelViewMat[pane], 0);
			GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);

			// The vertex count comes from the primitive and depends on the current scale.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mPanelPrimitive.calcPrimitiveNum(mScale));
			GlUtils.checkGlError( TAG, "glDrawArrays" );
		}

		GLES20.glFinish();
	}

	@Override
	public void changeSize(int w, int h) {
		super.changeSize(w, h);

		int height;
		// viewport of 5:2.8 aspect, centered vertically
		// Example: a width of 1000 gives a 560-high viewport, centred by (h-560)/2.
		height = (int)(w/5f*2.8);
		// Set after super.changeSize, so this letterboxed viewport replaces any the base class
		// set.
		GLES20.glViewport(0, (h - height) / 2, w, height);
	}

	/*
	 * Interface referencing method implemented for BaseExpander
	 */

	@Override
	public void setViewPosition(float x, float y) {
		mAngleX = x;
		mAngleY = y;

		updateModelViewMatrix();
	}

	@Override
	public void setScale(float scale) {
		mScale = scale;
		// Clamped to 1..2 before the matrices are rebuilt, so 2.5 gives the same matrices as 2.
		if(mScale>2.0f) {
			mScale = 2.0f;
		} else if(mScale<1.0f) {
			mScale = 1.0f;
		}

		updateModelViewMatrix();
	}

	@Override
	public void setRotate(int rotateMode) {
		// Only logs; the geometry is never rotated.
		Log.i(TAG, "setRotate isn't supported for OldPanel");
	}

	@Override
	public void setFrontModeAspect(float aspect) {
		Log.i(TAG, "setFrontModeAspect isn't supported for OldPanel");
	}

	@Override
	public void getLimitedPosition(IAofExpander.LimitPos x, IAofExpander.LimitPos y) {
		// The limits do not change with scale. Example: x is kept within ±0.5 and y within ±0.35
		// at any zoom.
		if(x!=null) x.set(-0.5f, 0.5f);
		if(y!=null) y.set(-0.35f, 0.35f);
	}

	/*
	 *  private method for OldPanel
	 */

	private void updateModelViewMatrix() {
		for(int i=0;i<2;i++) {
			// Initialize matrix
			Matrix.setIdentityM(mModelViewMat[i], 0);

			// Scaling horizontally
			Matrix.scaleM(mModelViewMat[i], 0, 4.0f*mScale, 0.8f*mScale, 1.0f);

			// Direction of translation
			if(i==0) {
				// translateM multiplies after scaleM, so offsets are in unscaled units. At scale
				// 1, pane 0's y offset is 0.5-0.5-0.3 = -0.3, which becomes -0.24 after the 0.8 y
				// scale; pane 1's offset of 1 becomes 0.8.
				Matrix.translateM(mModelViewMat[i], 0, mAngleX, 0.5f*mScale-0.5f-0.3f, 0.f);
			} else {
				Matrix.translateM(mModelViewMat[i], 0, mAngleX, 1.0f, 0.f);
			}

		}
	}
}
