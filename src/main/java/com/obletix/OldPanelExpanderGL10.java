/*
 * Draws a panel of several panes through the fixed-function GL10 pipeline, using one shared vertex
 * buffer and one UV buffer per pane, all taken from an OldPanelPrimitive built from a center point
 * and a source aspect. For each pane, drawFrame resets the model-view matrix, stretches x by four
 * times the scale, moves the pane, and starts the UV read at an offset that depends on the
 * vertical position. The number of vertices drawn also depends on the scale. setViewPosition and
 * setScale only store values, which take effect at the next drawFrame.
 */
package com.obletix;

import android.graphics.PointF;
import android.util.Log;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/*
 *  Renderer class for old panel
 */
class OldPanelExpanderGL10 extends BaseExpanderGL10 {
	public static final String TAG = "PanelExpanderGL10";
	public static final String VERSION = "140304.0";

	/**
	 * One vertex buffer is shared by every pane; the panes differ only in their UV buffer.
	 */
	private FloatBuffer mPolygonVertices = null;
	private FloatBuffer[] mUVVertices    = null;
	private float mAngleX = 0.f;
	private float mAngleY = 0.f;
	private float mScale = 1f;

	private int mPanesNum = 0;
	private OldPanelPrimitive mPanelPrimitive = null;

	public OldPanelExpanderGL10(int textureID, int textureTarget, PointF center, float srcAspect) {
		super(textureID, textureTarget);
		mPanelPrimitive = new OldPanelPrimitive(center, srcAspect);
		mPanesNum = mPanelPrimitive.getPanesNum();
		mPolygonVertices = mPanelPrimitive.getPolygonVertices();

		mUVVertices = new FloatBuffer[mPanesNum];
		for(int pane=0; pane<mPanesNum; pane++) {
			mUVVertices[pane] = mPanelPrimitive.getUVVertices(pane);
		}
	}

	/*
	 * Get version informations implementing interface
	 */

	@Override
	public void dumpVersion() {
		Log.i(TAG, "ver:" + VERSION );
	}

	@Override
	public void drawFrame(GL10 gl) {
		glClearColor(gl);
		// Redraw background and depth
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );

		gl.glEnable( mShaderType );
		gl.glBindTexture(mShaderType, mTextureID);

		for(int pane=0; pane<mPanesNum; pane++) {
			// Initialize matrix
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			// The matrix is reset for each pane, so the transforms of one pane do not build up on
			// the next.
			gl.glLoadIdentity();

			// Scaling horizontal direction
			gl.glScalef(4f*mScale, 1.0f*mScale, 1f);

			if(pane==0) {
				// Scale is applied before the translate, so the offsets are in unscaled units.
				// Pane 0 moves by 0.5*scale-0.5: 0 at scale 1 and 0.5 at scale 2. Every other pane
				// moves up by 1.
				gl.glTranslatef(mAngleX, 0.5f*mScale-0.5f, 0f);
			} else {
				gl.glTranslatef(mAngleX, 1f, 0f);
			}

			// Make projection front
			gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
			gl.glVertexPointer( 3, GL10.GL_FLOAT, 0,
					mPolygonVertices.position(0) );
			gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
			gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0,
					mUVVertices[pane].position(mPanelPrimitive.calcUVLength(mAngleY) ) );

			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, mPanelPrimitive.calcPrimitiveNum(mScale));
		}
		// The client states are turned off once, after all panes are drawn.
		gl.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
		gl.glDisableClientState( GL10.GL_VERTEX_ARRAY );
		gl.glDisable( mShaderType );

		gl.glFinish();
	}

	@Override
	public void changeSize(GL10 gl, int w, int h) {
		int height;
		// viewport of 5:2.8 aspect, centered vertically
		// Example: a width of 1000 gives a height of 560. The viewport is centred by (h-560)/2,
		// which goes negative when h is less than 560.
		height = (int)(w/5f*2.8);
		gl.glViewport( 0, (h-height)/2, w, height );
	}

	/*
	 * Interface referencing method implemented for BaseExpander
	 */

	@Override
	public void setViewPosition(float x, float y) {
		mAngleX = x;
		mAngleY = y;
	}

	@Override
	public void setScale(float scale) {
		mScale = scale;
		// Clamps to 1..2. Example: 3 becomes 2, and 0.5 becomes 1.
		if(mScale>2.0f) {
			mScale = 2.0f;
		} else if(mScale<1.0f) {
			mScale = 1.0f;
		}
	}

}
