/*
 * Draws one textured rectangle that fills the view at a destination aspect, turned by a quarter,
 * half or three-quarter turn by picking one of four corner orderings for the same texture
 * coordinates. changeSize sets an orthographic projection and builds the vertex buffer once the
 * surface size is known, and setRotate and setFrontModeAspect rebuild it. setScale and
 * setViewPosition rebuild the model-view matrix. createPolygonVertices records the rectangle's
 * width and height, which getLimitedPosition uses to bound panning, so polygons must be built
 * before limits mean anything.
 */
package com.obletix;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 *  Renderer class for OpenGL ES 2.0 for MPO and AOF
 */
class NoExpanderGLES20 extends BaseExpanderGLES20 {
	static final String TAG = "NoExpanderGLES20";
	static final String VERSION = "141225.0";

	/**
	 * Zero means no aspect is set and makes createPolygons return early; the constructor starts it
	 * at 1.
	 */
	private float mDstAspect = 0;
	private float mScale = 1f;
	private float mAngleX = 0.f;
	private float mAngleY = 0.f;
	private int mRotateMode = 0;
	/**
	 * Width and height of the unzoomed rectangle in view units, where the full view spans 2; both
	 * stay 0 until createPolygonVertices runs.
	 */
	private float mPolyW = 0.0f;
	private float mPolyH = 0.0f;

	/**
	 * Two triangles covering the -1..1 square, three floats per vertex, matched one to one with
	 * the six UV pairs below.
	 */
	static final float[] mPolygonVerticesAry = {
		-1.0f,  -1.0f,  0.0f,
		 1.0f,  -1.0f,  0.0f,
		-1.0f,   1.0f,  0.0f,
		-1.0f,   1.0f,  0.0f,
		 1.0f,  -1.0f,  0.0f,
		 1.0f,   1.0f,  0.0f,
	};
	
	/**
	 * Each corner is moved a quarter turn clockwise in y-up coordinates, so UV (0,0) lands at
	 * (-1,1) instead of (-1,-1); the 180 and 270 tables continue the same turn.
	 */
	static final float[] mPolygonVertices90Ary = {
		-1.0f,   1.0f,  0.0f,
		-1.0f,  -1.0f,  0.0f,
		 1.0f,   1.0f,  0.0f,
		 1.0f,   1.0f,  0.0f,
		-1.0f,  -1.0f,  0.0f,
		 1.0f,  -1.0f,  0.0f,
	};

	static final float[] mPolygonVertices180Ary = {
		 1.0f,   1.0f,  0.0f,
		-1.0f,   1.0f,  0.0f,
		 1.0f,  -1.0f,  0.0f,
		 1.0f,  -1.0f,  0.0f,
		-1.0f,   1.0f,  0.0f,
		-1.0f,  -1.0f,  0.0f,
	};
	
	static final float[] mPolygonVertices270Ary = {
			 1.0f,  -1.0f,  0.0f,
			 1.0f,   1.0f,  0.0f,
			-1.0f,  -1.0f,  0.0f,
			-1.0f,  -1.0f,  0.0f,
			 1.0f,   1.0f,  0.0f,
			-1.0f,   1.0f,  0.0f,
		};

	/**
	 * One UV pair per vertex, in the same order as every polygon table, so only the vertex table
	 * changes with rotation.
	 */
	static final float[] mUvVerticesAry = {
		0.f, 0.f,
		1.f, 0.f,
		0.f, 1.f,
		0.f, 1.f,
		1.f, 0.f,
		1.f, 1.f,
	};

	/**
	 * Only the UV buffer can be built here; the polygon needs the surface size and waits for
	 * changeSize.
	 */
	NoExpanderGLES20(int textureID, int shaderType) {
		super(textureID, shaderType);

		mScale = 1f;
		mAngleX = 0f;
		mAngleY = 0f;
		mDstAspect = 1f;

		createVertices();
	}

	@Override
	protected void createVertices() {
		// A direct buffer in native byte order at 4 bytes per float lets GL read it; rewinding to
		// 0 after put makes GL read from the first float.
		mUVVertices = ByteBuffer.allocateDirect(mUvVerticesAry.length * 4).
				order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) mUVVertices.put(mUvVerticesAry)).position(0);
	}

	@Override
	public void drawFrame() {
		glClearColor();
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// The polygon buffer stays null until createPolygons has run with a nonzero surface size,
		// so nothing is drawn before the first changeSize.
		if( mPolygonVertices!=null && mUVVertices!=null ) {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

			GLES20.glUseProgram(mProgram);
			GlUtils.checkGlError(TAG, "glUseProgram");

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(mShaderType, mTextureID);

			((Buffer) mPolygonVertices).position(0);
			GLES20.glEnableVertexAttribArray(maPositionHandle);
			GlUtils.checkGlError(TAG, "glEnableVertexAttribArray maPositionHandle");
			GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,
				3 * 4, mPolygonVertices);
			GlUtils.checkGlError(TAG, "glVertexAttribPointer maPosition");

			((Buffer) mUVVertices).position(0);
			// A stride of 2*4 bytes reads two floats per vertex from the UV buffer.
			GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false,
				2 * 4, mUVVertices);
			GlUtils.checkGlError(TAG, "glVertexAttribPointer maTextureHandle");
			GLES20.glEnableVertexAttribArray(maTextureHandle);
			GlUtils.checkGlError(TAG, "glEnableVertexAttribArray maTextureHandle");

			GLES20.glUniformMatrix4fv(muProjectionMatHandle, 1, false, mProjectionMat, 0);
			GLES20.glUniformMatrix4fv(muModelViewMatHandle, 1, false, mModelViewMat, 0);
			GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);

			// Six vertices make the two triangles of the rectangle.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 2*3);
			GlUtils.checkGlError(TAG, "glDrawArrays");
		}

		GLES20.glFinish();
	}

	@Override
	public void changeSize(int w, int h) {
		super.changeSize(w, h);

		// set viewport
		GLES20.glViewport(0, 0, w, h);

		// Culling setting( back side is not drawn on this program )
		GLES20.glDisable(GLES20.GL_CULL_FACE);

		// MVP settings
		Matrix.setIdentityM(mProjectionMat, 0);
		// Maps x and y from -1..1 straight onto the viewport edges, so a vertex at x=1 sits on the
		// right edge.
		Matrix.orthoM(mProjectionMat, 0, -1, 1, -1, 1, 4, -4);

		// create polygon vertices
		createPolygons();

		// update modelview matrix
		updateModelViewMatrix();
	}

	/*
	 * Interface referencing method of BaseExpander
	 */

	@Override
	public synchronized void setScale(float scale) {
		mScale = scale;
		// Limits grow with scale, so the current position is passed back through the clamp;
		// mAngleY is negated because setViewPosition stores y negated.
		setViewPosition(mAngleX, -mAngleY);	// to restrain out of range
		updateModelViewMatrix();
	}

	@Override
	public void setViewPosition(float x, float y) {
		IAofExpander.LimitPos limitx = new IAofExpander.LimitPos();
		IAofExpander.LimitPos limity = new IAofExpander.LimitPos();
		// Each axis is clamped to its limits. Example: with limits of -1..1, an x of 1.5 is stored
		// as 1.
		getLimitedPosition(limitx, limity);

		if(x<limitx.min) {
			x = limitx.min;
		} else if(x>limitx.max) {
			x = limitx.max;
		}
		mAngleX = x;

		if(y<limity.min) {
			y = limity.min;
		} else if(y>limity.max) {
			y = limity.max;
		}
		// Stored negated, so a positive y from the caller moves the picture down in GL's y-up
		// space.
		mAngleY = -y;

		updateModelViewMatrix();
	}

	@Override
	public void setRotate(int rotateMode) {
		// Create panel at vertex coordinate modified
		mRotateMode = rotateMode;
		createPolygons();
		updateModelViewMatrix();
	}

	@Override
	public void setFrontModeAspect(float aspect) {
		// Create panel at vertex coordinate modified
		mDstAspect = aspect;
		createPolygons();
		updateModelViewMatrix();
	}

	@Override
	public void dumpVersion() {
		Log.i(TAG, "ver:" + VERSION );
	}

	@Override
	public void setViewMode(int viewMode) {
		Log.e(TAG, "setViewMode isn't supported");
	}

	@Override
	public synchronized void getLimitedPosition(IAofExpander.LimitPos x, IAofExpander.LimitPos y) {
		if(x!=null) {
			// Panning is allowed only by the part of the scaled rectangle wider than the view's
			// span of 2. Example: scale 2 with mPolyW 2 gives 4, so x ranges over (4-2)/2 = ±1;
			// under 2 the range is locked at 0.
			float limit = mScale * mPolyW;
			if(limit>=2.0f) {
				limit = (limit-2.0f)/2.0f;
				x.set(-limit, limit);
			} else {
				x.set(0.0f, 0.0f);
			}
		}
		if(y!=null) {
			float limit = mScale * mPolyH;
			if(limit>=2.0f) {
				limit = (limit-2.0f)/2.0f;
				y.set(-limit, limit);
			} else {
				y.set(0.0f, 0.0f);
			}
		}
	}

	/*
	 * Expander original private method
	 */

	protected void createPolygons() {
		// precaution
		if( mSurfaceWidth==0 || mSurfaceHeight==0 ) return;
		// Returns without touching the existing buffer, so the previous shape is kept until both
		// size and aspect are known.
		if( mDstAspect==0 ) return;	// Not Set

		float[] _ary = createPolygonVertices(mDstAspect);
		// generate vertices of panel for OpenGL
		mPolygonVertices = ByteBuffer.allocateDirect(_ary.length * 4).order(
				ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) mPolygonVertices.put(_ary)).position(0);
	}

	protected void updateModelViewMatrix() {
		Matrix.setIdentityM(mModelViewMat, 0);
		// translateM then scaleM means vertices are scaled first and then moved, so pan offsets
		// are in view units and are not multiplied by the scale.
		Matrix.translateM(mModelViewMat, 0, mAngleX, mAngleY, 0.f);
		Matrix.scaleM(mModelViewMat, 0, mScale, mScale, 1.0f);
	}

	/* calculate vertices for the current rotation and aspect,
	 * and record the size of the resulting polygon
	 */
	protected synchronized float[] createPolygonVertices(float dstAspect) {
		// generate vertices of panel for OpenGL
		float _result[] = new float[mPolygonVerticesAry.length];
		// Aspect of the surface, compared with the destination aspect to decide which axis to
		// shrink.
		float _srcAspect = (float)mSurfaceWidth/mSurfaceHeight;
		float[] _baseVertices;
		float _scale;
		switch(mRotateMode) {
			case IAofExpander.ROTATE_MODE_90:
				// A quarter turn swaps the image's width and height, so the destination aspect is
				// inverted before the comparison.
				_scale = 1f/dstAspect/_srcAspect;
				_baseVertices = mPolygonVertices90Ary;
				break;
			case IAofExpander.ROTATE_MODE_180:
				_scale = dstAspect/_srcAspect;
				_baseVertices = mPolygonVertices180Ary;
				break;
			case IAofExpander.ROTATE_MODE_270:
				_scale = 1f/dstAspect/_srcAspect;
				_baseVertices = mPolygonVertices270Ary;
				break;
			default:
				_scale = dstAspect/_srcAspect;
				_baseVertices = mPolygonVerticesAry;
				break;
		}
		float _polyWmin = 0.0f;
		float _polyWmax = 0.0f;
		float _polyHmin = 0.0f;
		float _polyHmax = 0.0f;
		for(int i=0;i<_baseVertices.length;i+=3) {
			int _px = i+0;
			int _py = i+1;
			int _pz = i+2;

			_result[_px] = _baseVertices[_px];
			_result[_py] = _baseVertices[_py];
			_result[_pz] = _baseVertices[_pz];

			// Not scale size so that whole image goes in.
			// Scaled for curtain of sides not to be shown.
			if(_scale<=1.0f) {
				// At or below 1 the image is narrower than the surface and x shrinks; above 1 it
				// is wider and y shrinks instead. Example: 1920x1080 (1.78) with aspect 1.33 gives
				// 0.75, so x spans ±0.75 and mPolyW is 1.5.
				_result[_px] *= _scale;
			} else {
				_result[_py] /= _scale;
			}

			// track bounds of the unzoomed vertices
			_polyWmin = Math.min( _result[_px], _polyWmin );
			_polyWmax = Math.max( _result[_px], _polyWmax );
			_polyHmin = Math.min( _result[_py], _polyHmin );
			_polyHmax = Math.max( _result[_py], _polyHmax );
		}

		mPolyW = _polyWmax - _polyWmin;
		mPolyH = _polyHmax - _polyHmin;

		return _result;
	}

	/**
	 * Height of the rectangle in view units after zoom.
	 */
	protected float getImgHeight() {
		return mScale*mPolyH;
	}

} //End of Class
