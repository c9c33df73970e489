package com.obletix;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Dome, in-dome, quad and ring views of one fisheye image (no other expander draws these). The
 * image is put on a sphere cap around the optical axis (+z) reaching 90 + depression degrees, as
 * an equidistant lens. Dome and in-dome look out from the centre with a perspective whose vertical
 * FOV is the scale in degrees; dome takes its angles in radians, in-dome in degrees (x: azimuth,
 * y: elevation above the horizon). Quad draws the in-dome view four times, 90 degrees apart, in a
 * 2x2 grid. Ring shows the cap from outside, tilted by y and turned by x degrees, scaled by the
 * scale. View modes 0 and 2 lay the axis horizontal; 2 and 3 turn the picture upside down.
 */
class FisheyeSphereExpanderGLES20 extends BaseExpanderGLES20 {
	public static final String TAG = "FisheyeSphereExpander";
	public static final String VERSION = "1";

	private static final int SQUARE_NUM_X = 64;
	private static final int SQUARE_NUM_Y = 16;
	private static final int PRIMITIVE_NUM = (SQUARE_NUM_X + 1) * 2 * SQUARE_NUM_Y;

	private final int mExpMode;
	private float mScale;
	private float mAngleX = 0f;
	private float mAngleY = 0f;

	FisheyeSphereExpanderGLES20(int textureID, int textureTarget, int expMode, PointF center) {
		super(textureID, textureTarget, center, 1.0f);
		mExpMode = expMode;
		mScale = (expMode == IAofExpander.EXPAND_MODE_RING) ? 1f : 90f;
		createVertices();
	}

	@Override
	protected void createVertices() {
		PointF c = (mCenter != null) ? mCenter : new PointF(0.5f, 0.5f);
		float rim = 90 + mDepression;
		float[] vtx = new float[PRIMITIVE_NUM * 3];
		float[] uv = new float[PRIMITIVE_NUM * 2];
		int v = 0;
		int t = 0;
		for (int y = 0; y < SQUARE_NUM_Y; y++) {
			for (int x = 0; x <= SQUARE_NUM_X; x++) {
				double phi = 2 * Math.PI * x / SQUARE_NUM_X;
				for (int k = 0; k < 2; k++) {
					float theta = rim * (y + k) / SQUARE_NUM_Y;
					double th = Math.toRadians(theta);
					vtx[v++] = (float) (Math.sin(th) * Math.cos(phi));
					vtx[v++] = (float) (Math.sin(th) * Math.sin(phi));
					vtx[v++] = (float) Math.cos(th);
					float r = 0.5f * theta / rim;
					uv[t++] = (float) (c.x + r * Math.cos(phi));
					uv[t++] = (float) (c.y + r * Math.sin(phi));
				}
			}
		}
		mPolygonVertices = ByteBuffer.allocateDirect(vtx.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mPolygonVertices.put(vtx).position(0);
		mUVVertices = ByteBuffer.allocateDirect(uv.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mUVVertices.put(uv).position(0);
	}

	@Override
	public void drawFrame() {
		glClearColor();
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glUseProgram(mProgram);
		GlUtils.checkGlError(TAG, "glUseProgram");
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(mShaderType, mTextureID);

		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, POLYGON_VERTICES_STRIDE, mPolygonVertices.position(0));
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, UV_VERTICES_STRIDE, mUVVertices.position(0));
		GLES20.glEnableVertexAttribArray(maTextureHandle);
		GlUtils.checkGlError(TAG, "glVertexAttribPointer");
		GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);

		if (mExpMode == IAofExpander.EXPAND_MODE_QUAD) {
			int w = mSurfaceWidth / 2;
			int h = mSurfaceHeight / 2;
			for (int i = 0; i < 4; i++) {
				GLES20.glViewport((i % 2) * w, (i / 2) * h, w, h);
				drawView(mAngleX + 90 * i, w, h);
			}
			GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
		} else {
			drawView(mAngleX, mSurfaceWidth, mSurfaceHeight);
		}
		GLES20.glFinish();
	}

	private void drawView(float angleX, int width, int height) {
		float aspect = (height != 0) ? (float) width / height : 1f;
		float[] view = new float[16];
		Matrix.setIdentityM(view, 0);
		if (isInverse()) {
			Matrix.rotateM(view, 0, 180, 0, 0, 1);
		}
		if (mExpMode == IAofExpander.EXPAND_MODE_RING) {
			Matrix.orthoM(mProjectionMat, 0, -aspect, aspect, -1, 1, -10, 10);
			Matrix.rotateM(view, 0, -mAngleY, 1, 0, 0);
			Matrix.scaleM(view, 0, mScale, mScale, mScale);
			Matrix.rotateM(view, 0, angleX, 0, 0, 1);
		} else {
			Matrix.perspectiveM(mProjectionMat, 0, mScale, aspect, 0.01f, 10f);
			double az = (mExpMode == IAofExpander.EXPAND_MODE_DOME) ? angleX : Math.toRadians(angleX);
			double el = (mExpMode == IAofExpander.EXPAND_MODE_DOME) ? mAngleY : Math.toRadians(mAngleY);
			float[] look = new float[16];
			Matrix.setLookAtM(look, 0, 0f, 0f, 0f,
					(float) (Math.cos(el) * Math.cos(az)), (float) (Math.cos(el) * Math.sin(az)), (float) Math.sin(el),
					(float) (-Math.sin(el) * Math.cos(az)), (float) (-Math.sin(el) * Math.sin(az)), (float) Math.cos(el));
			Matrix.multiplyMM(mModelViewMat, 0, view, 0, look, 0);
			view = mModelViewMat.clone();
		}
		if (isHorizontal()) {
			Matrix.rotateM(view, 0, -90, 1, 0, 0);
		}
		GLES20.glUniformMatrix4fv(muProjectionMatHandle, 1, false, mProjectionMat, 0);
		GLES20.glUniformMatrix4fv(muModelViewMatHandle, 1, false, view, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, PRIMITIVE_NUM);
		GlUtils.checkGlError(TAG, "glDrawArrays");
	}

	@Override
	public void changeSize(int width, int height) {
		super.changeSize(width, height);
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public synchronized void setScale(float scale) {
		mScale = scale;
	}

	@Override
	public synchronized void setViewPosition(float x, float y) {
		IAofExpander.LimitPos limitY = new IAofExpander.LimitPos();
		getLimitedPosition(null, limitY);
		mAngleX = x;
		mAngleY = limitY.clip(y);
	}

	@Override
	public void setRotate(int rotateMode) {
		Log.i(TAG, "setRotate isn't supported for " + mExpMode);
	}

	@Override
	public void setFrontModeAspect(float aspectRatio) {
		Log.i(TAG, "setFrontModeAspect isn't supported for " + mExpMode);
	}

	/** x turns freely; y runs from the rim (below the horizon by the depression) to the axis. */
	@Override
	public void getLimitedPosition(IAofExpander.LimitPos xLimit, IAofExpander.LimitPos yLimit) {
		if (xLimit != null) {
			xLimit.set(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
		}
		if (yLimit != null) {
			if (mExpMode == IAofExpander.EXPAND_MODE_DOME) {
				yLimit.set((float) Math.toRadians(-mDepression), (float) (Math.PI / 2));
			} else if (mExpMode == IAofExpander.EXPAND_MODE_RING) {
				yLimit.set(0f, 90f);
			} else {
				yLimit.set(-mDepression, 90f);
			}
		}
	}

	@Override
	public void dumpVersion() {
		Log.i(TAG, "ver:" + VERSION);
	}
}
