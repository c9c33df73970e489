/*
 * Draws a panel of panes through the GLES10 static bindings. The constructor gets one vertex
 * buffer and a UV buffer per pane from an OldPanelPrimitive. Each frame, every pane gets a fresh
 * model-view matrix with x stretched by 4*scale and its own vertical offset. The pane's UV buffer
 * is read from an offset based on the vertical position, and the vertex count is derived from the
 * scale. Position and scale are only stored by their setters and are read at draw time.
 */
package com.obletix;

import android.graphics.PointF;
import android.opengl.GLES10;
import android.util.Log;

import java.nio.FloatBuffer;

/*
 *  Renderer class for old panel
 */
class OldPanelExpanderGLES10 extends BaseExpanderGLES10 {
	public static final String TAG = "PanelExpanderGLES10";
	public static final String VERSION = "140304.0";

	/**
	 * Geometry is shared by all panes, while each pane has its own entry in mUVVertices.
	 */
	private FloatBuffer mPolygonVertices = null;
	private FloatBuffer[] mUVVertices    = null;
	private float mAngleX = 0.f;
	private float mAngleY = 0.f;
	private float mScale = 1f;

	private int mPanesNum = 0;
	private OldPanelPrimitive mPanelPrimitive = null;

	public OldPanelExpanderGLES10(int textureID, int textureTarget, PointF center, float srcAspect) {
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
	public void drawFrame() {
		glClearColor();
		// Redraw background and depth
		GLES10.glClear( GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT );

		GLES10.glEnable( mShaderType );
		GLES10.glBindTexture(mShaderType, mTextureID);

		for(int pane=0; pane<mPanesNum; pane++) {
			// Initialize matrix
			GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
			// Loading the identity for each pane keeps one pane's scale and translate out of the
			// next.
			GLES10.glLoadIdentity();

			// Scaling horizontal direction
			GLES10.glScalef(4f*mScale, 1.0f*mScale, 1f);

			if(pane==0) {
				// The translate follows the scale, so it is measured before scaling. Pane 0 shifts
				// by 0.5*scale-0.5, which is 0 at scale 1 and 0.5 at scale 2. Later panes shift up
				// by 1.
				GLES10.glTranslatef(mAngleX, 0.5f*mScale-0.5f, 0f);
			} else {
				GLES10.glTranslatef(mAngleX, 1f, 0f);
			}

			// Make projection front
			GLES10.glEnableClientState( GLES10.GL_VERTEX_ARRAY );
			GLES10.glVertexPointer( 3, GLES10.GL_FLOAT, 0,
					mPolygonVertices.position(0) );
			GLES10.glEnableClientState( GLES10.GL_TEXTURE_COORD_ARRAY );
			GLES10.glTexCoordPointer( 2, GLES10.GL_FLOAT, 0,
					mUVVertices[pane].position(mPanelPrimitive.calcUVLength(mAngleY) ) );

			GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, mPanelPrimitive.calcPrimitiveNum(mScale));
		}
		// Client states are disabled only after the last pane.
		GLES10.glDisableClientState( GLES10.GL_TEXTURE_COORD_ARRAY );
		GLES10.glDisableClientState( GLES10.GL_VERTEX_ARRAY );
		GLES10.glDisable( mShaderType );

		GLES10.glFinish();
	}

	@Override
	public void changeSize(int w, int h) {
		int height;
		// viewport of 5:2.8 aspect, centered vertically
		// Example: a width of 1000 gives a height of 560 at a bottom offset of (h-560)/2, which is
		// negative if h is less than 560.
		height = (int)(w/5f*2.8);
		// Example: with w 1000 and h 800 the viewport is 560 high and starts at y 120.
		GLES10.glViewport( 0, (h-height)/2, w, height );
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
		// Scale is kept within 1..2, so 3 is stored as 2 and 0.5 as 1.
		if(mScale>2.0f) {
			mScale = 2.0f;
		} else if(mScale<1.0f) {
			mScale = 1.0f;
		}
	}

}
