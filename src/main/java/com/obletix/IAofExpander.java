/*
 * Declares the public expander contract. It holds integer codes for the rendering API, expand
 * mode, rotation, shader, sphere type, lens and view mode, along with the Size and LimitPos value
 * types. It also declares the operations for setup, resizing, drawing and view control. Several
 * operations come in pairs, one with a GL10 argument and one without.
 */
package com.obletix;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;

import javax.microedition.khronos.opengles.GL10;

public interface IAofExpander {
	final public static int OPENGLES20 = 0;
	final public static int OPENGLES10 = 1;
	final public static int OPENGL10 = 2;

	final public static int EXPAND_MODE_DOME = 0;
	final public static int EXPAND_MODE_RING = 1;
	final public static int EXPAND_MODE_PANEL = 2;
	final public static int EXPAND_MODE_PANEL_OLD = 3;
	final public static int EXPAND_MODE_PANORAMA = 4;
	final public static int EXPAND_MODE_INDOME = 5;
	final public static int EXPAND_MODE_NONE = 6;
	final public static int EXPAND_MODE_QUAD = 7;
	final public static int EXPAND_MODE_HALFEQRECT = 8;
	final public static int EXPAND_MODE_HALFEQRECT2 = 9;
	final public static int EXPAND_MODE_EQRECT = 10;
	final public static int EXPAND_MODE_DUALGLOBAL = 11;
	
	final public static int ROTATE_MODE_0 = 0;
	final public static int ROTATE_MODE_90 = 1;
	final public static int ROTATE_MODE_180 = 2;
	final public static int ROTATE_MODE_270 = 3;
	
	final public static int SHADER_2D = 0;
	final public static int SHADER_OES = 1;
	final public static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
	final public static int INVALID_SHADER = -1;
	
	final public static int SPHERE_TYPE_EQRECT = 0;
	final public static int SPHERE_TYPE_INDOME = 1;
	final public static int SPHERE_TYPE_LITTLEPLANET = 2;
	final public static int SPHERE_TYPE_FISHEYE = 3;
	
	final public static int LENS_TYPE_DV136 = 0;
	final public static int LENS_TYPE_DV138 = 1;
	final public static int LENS_TYPE_DV139 = 2;
	final public static int LENS_TYPE_DV139_WOLC = 3;
	
	final public static int VIEWMODE_HORIZONTAL = 0;
	final public static int VIEWMODE_VERTICAL = 1;
	final public static int VIEWMODE_HINVERSE = 2;
	final public static int VIEWMODE_VINVERSE = 3;
	
	public static class Size {
		public int width;
		public int height;
		
		/**
		 * Package-private, so code outside com.obletix can read a Size but cannot create one.
		 */
		Size(int w, int h) {
			width = w;
			height = h;
		}
	}

	public static class LimitPos {
		public LimitPos() {
		}
		
		public LimitPos(float lowerLimit, float upperLimit) {
			set(lowerLimit, upperLimit);
		}
		
		public void set(float amin, float amax) {
			min = amin;
			max = amax;
		}
		
		/**
		 * Returns in unchanged inside [min, max], and otherwise the nearer bound. With [-0.5,
		 * 0.5], 0.8 gives 0.5 and -1 gives -0.5. NaN fails both tests and comes back unchanged.
		 */
		public float clip(final float in) {
			float ret = in;
			if (in > max) {
				ret = max;
			} else if (in < min) {
				ret = min;
			}
			
			return ret;
		}
		
		@Override
		public String toString() {
			// Prints two decimals per bound, for example min:-0.50 max:0.50.
			return String.format("min:%.2f max:%.2f", min, max);
		}
		
		/**
		 * The defaults are infinite, so a LimitPos that was never set passes every finite value
		 * through clip unchanged.
		 */
		public float min = Float.NEGATIVE_INFINITY;
		public float max = Float.POSITIVE_INFINITY;
	}
	
	void changeSize(GL10 gl, int width, int height);
	
	void changeSize(int width, int height);
	
	void drawFrame(GL10 gl);

	void drawFrame();
	
	Bitmap drawFrame(int w, int h);

	void setExpMode(int mode);
	
	void setExpMode(GL10 gl, int mode);
	
	SurfaceTexture initialize(GL10 gl, int w, int h);

	SurfaceTexture initialize(int w, int h);
	
	/**
	 * The overloads taking ctr and dep also pass a center point and a depression value.
	 */
	SurfaceTexture initialize(GL10 gl, int w, int h, PointF ctr, float dep);
	
	SurfaceTexture initialize(int w, int h, PointF ctr, float dep);
	
	void setLensCalib(float pitch, float yaw, float roll, float offsetX, float offsetY,
			float radius);
	
	void setEqRectType(int mode);
	
	void bindMainTexture();

	float[] getSTMatrix();
	
	void dumpVersion();
	
	public void setBGColor(int a, int r, int g, int b);

	void setEisMargin(float xMargin, float yMargin);

	void setLensType(int type);

	/**
	 * HalfEqrectExpander clips this position to the ranges that getLimitedPosition reports.
	 */
	void setViewPosition(float xv, float yv);

	void setRotate(int rotateMode);

	void setFrontModeAspect(float ratio);
	
	/**
	 * In HalfEqrectExpander, this also re-clips the current position.
	 */
	void setScale(float scale);
	
	void setViewMode(int mode);
	
	/**
	 * Fills the caller's LimitPos objects instead of returning new ones. HalfEqrectExpander skips
	 * either one when it is null.
	 */
	void getLimitedPosition(LimitPos xLimit, LimitPos yLimit);
	
	void resetLensCalib();
	
}
