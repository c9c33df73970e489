/*
 * Wraps one GL texture and the expander that draws it for the current expand mode. initialize
 * creates the texture and builds the first expander. setExpMode, setEqRectType and setLensType
 * rebuild the expander when needed. Every setter stores its value before passing it on, and
 * createExpander replays the stored values onto each new expander, so settings survive a mode
 * change. Draw, size and setting calls go to whichever of the three expander fields is set.
 */
package com.obletix;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

/**
 * The public IAofExpander: owns the main texture (and, for SHADER_OES, its SurfaceTexture) and
 * the expander of the current EXPAND_MODE. Settings are kept here, so those made before
 * initialize() and before a mode change are applied to each expander it creates. The constructor
 * needs no GL context; initialize, setExpMode, the draws and the GL setters must run on the GL
 * thread. getLimitedPosition may be called from any thread.
 */
public class AofExpander implements IAofExpander {
	private static final String TAG = "AofExpander";

	/**
	 * Chooses both the GL API used to create the texture and the expander family that
	 * createExpander builds.
	 */
	private final int mGLVersion;
	private final int mTextureTarget;
	private int mTextureID = 0;
	private SurfaceTexture mSurfaceTexture = null;
	private boolean mInitialized = false;

	/**
	 * createExpander sets at most one of these three and swaps them together under this object's
	 * lock.
	 */
	private IExpanderGLES20 mExpGLES20 = null;
	private BaseExpanderGLES10 mExpGLES10 = null;
	private BaseExpanderGL10 mExpGL10 = null;

	/**
	 * Each stored setting below has an unset value (null, NaN, 0 or -1) that createExpander skips
	 * when it replays settings.
	 */
	private int mExpMode;
	private int mSphereType = SPHERE_TYPE_EQRECT;
	private int mLensType = LENS_TYPE_DV136;
	private int mWidth = 0;
	private int mHeight = 0;
	private PointF mCenter = null;
	/**
	 * NaN means no depression was given: expanders then get 27.5, and no EIS margin is derived
	 * from it.
	 */
	private float mDepression = Float.NaN;
	private IExpander.ARGB mARGB = new IExpander.ARGB(1f, 0f, 0f, 0f);
	private int mViewMode = VIEWMODE_VERTICAL;
	private float[] mEis = null;
	private float[] mLensCalib = null;
	private float mFrontAspect = 0f;
	private int mRotate = -1;
	private float mScale = Float.NaN;
	private float[] mPosition = null;

	/**
	 * @param glVersion OPENGLES20, OPENGLES10 or OPENGL10
	 * @param shaderType SHADER_2D or SHADER_OES
	 * @param expMode the first EXPAND_MODE, created by initialize
	 */
	public AofExpander(int glVersion, int shaderType, int expMode) {
		mGLVersion = glVersion;
		mTextureTarget = toTextureTarget(shaderType);
		mExpMode = expMode;
	}

	/** SHADER_2D and SHADER_OES to the GL texture target the expanders bind. */
	static int toTextureTarget(int shaderType) {
		// Any other shader type fails in the constructor, before any GL work.
		switch (shaderType) {
		case SHADER_2D:
			return GLES20.GL_TEXTURE_2D;
		case SHADER_OES:
			return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
		default:
			throw new IllegalArgumentException("unknown shader type " + shaderType);
		}
	}

	/** The expander drawing now, or null before initialize. */
	synchronized IExpander getExpander() {
		if (mExpGLES20 != null) return mExpGLES20;
		if (mExpGLES10 != null) return mExpGLES10;
		return mExpGL10;
	}

	// ---- creation

	@Override
	public SurfaceTexture initialize(int w, int h) {
		return initialize(null, w, h);
	}

	@Override
	public SurfaceTexture initialize(GL10 gl, int w, int h) {
		int[] tex = new int[1];
		// With OPENGL10 the texture comes from the given GL10, so gl is needed there; the other
		// versions use GLES20.
		if (mGLVersion == OPENGL10) {
			gl.glGenTextures(1, tex, 0);
		} else {
			GLES20.glGenTextures(1, tex, 0);
		}
		mTextureID = tex[0];
		bindMainTexture(gl);
		// Only the external-OES target gets a SurfaceTexture; for SHADER_2D initialize returns
		// null.
		if (mTextureTarget == GL_TEXTURE_EXTERNAL_OES) {
			mSurfaceTexture = new SurfaceTexture(mTextureID);
		}
		mWidth = w;
		mHeight = h;
		// Set before createExpander so that later mode, sphere and lens changes rebuild at once
		// instead of only being stored.
		mInitialized = true;
		createExpander(gl);
		return mSurfaceTexture;
	}

	@Override
	public SurfaceTexture initialize(int w, int h, PointF ctr, float dep) {
		return initialize(null, w, h, ctr, dep);
	}

	/** Also sets the fisheye centre (texture coordinates) and depression the fisheye modes use. */
	@Override
	public SurfaceTexture initialize(GL10 gl, int w, int h, PointF ctr, float dep) {
		mCenter = ctr;
		mDepression = dep;
		return initialize(gl, w, h);
	}

	@Override
	public void setExpMode(int mode) {
		setExpMode(null, mode);
	}

	@Override
	public void setExpMode(GL10 gl, int mode) {
		// Asking again for the current mode does nothing once an expander exists; before
		// initialize the mode is only stored.
		if (mode == mExpMode && getExpander() != null) {
			return;
		}
		mExpMode = mode;
		if (mInitialized) {
			createExpander(gl);
		}
	}

	@Override
	public void setEqRectType(int mode) {
		if (mode == mSphereType) return;
		mSphereType = mode;
		// Only the equirectangular and dual-global expanders take the sphere type in their
		// constructors, so other modes keep their current expander.
		if (mInitialized && (mExpMode == EXPAND_MODE_EQRECT || mExpMode == EXPAND_MODE_DUALGLOBAL)) {
			createExpander(null);
		}
	}

	@Override
	public void setLensType(int type) {
		if (type == mLensType) return;
		mLensType = type;
		// The lens type matters only to the dual-global expander.
		if (mInitialized && mExpMode == EXPAND_MODE_DUALGLOBAL) {
			createExpander(null);
		}
	}

	/** Creates the expander of mExpMode on the main texture and gives it every kept setting. */
	private void createExpander(GL10 gl) {
		IExpanderGLES20 expGLES20 = null;
		BaseExpanderGLES10 expGLES10 = null;
		BaseExpanderGL10 expGL10 = null;
		float depression = Float.isNaN(mDepression) ? 27.5f : mDepression;

		// The GL ES 1 and GL 1 paths support only the panel modes; any other mode throws before
		// the current expander is replaced.
		if (mGLVersion != OPENGLES20) {
			if (mExpMode != EXPAND_MODE_PANEL && mExpMode != EXPAND_MODE_PANEL_OLD) {
				throw new RuntimeException("expand mode " + mExpMode + " needs OpenGL ES 2.0");
			}
			if (mGLVersion == OPENGLES10) {
				expGLES10 = new OldPanelExpanderGLES10(mTextureID, mTextureTarget, mCenter, 1f);
			} else {
				expGL10 = new OldPanelExpanderGL10(mTextureID, mTextureTarget, mCenter, 1f);
			}
		} else {
			switch (mExpMode) {
			case EXPAND_MODE_DOME:
			case EXPAND_MODE_RING:
			case EXPAND_MODE_INDOME:
			case EXPAND_MODE_QUAD:
				expGLES20 = new FisheyeSphereExpanderGLES20(mTextureID, mTextureTarget, mExpMode, mCenter);
				break;
			case EXPAND_MODE_PANEL:
			case EXPAND_MODE_PANEL_OLD:
				expGLES20 = new OldPanelExpanderGLES20(mTextureID, mTextureTarget, mCenter, 1f);
				break;
			case EXPAND_MODE_PANORAMA:
			case EXPAND_MODE_HALFEQRECT:
			case EXPAND_MODE_HALFEQRECT2:
				expGLES20 = new HalfEqrectExpander(mTextureID, mTextureTarget, mCenter, depression);
				break;
			case EXPAND_MODE_NONE:
				expGLES20 = new NoExpanderGLES20(mTextureID, mTextureTarget);
				break;
			case EXPAND_MODE_EQRECT:
				if (mSphereType == SPHERE_TYPE_INDOME) {
					expGLES20 = new ERInDomeExpanderGLES20(mTextureID, mTextureTarget);
				} else {
					expGLES20 = new EqRectExpanderGLES20(mSphereType, mTextureID, mTextureTarget);
				}
				break;
			case EXPAND_MODE_DUALGLOBAL:
				expGLES20 = new DualGlobalExpanderGLES20(mSphereType, mLensType, mTextureID, mTextureTarget);
				break;
			default:
				throw new RuntimeException("unknown expand mode " + mExpMode);
			}
			// Runs before the swap, so an exception here leaves the previous expander in place.
			expGLES20.initialize();
		}
		// The expanders have no release; their own GL objects stay until the context goes.
		synchronized (this) {
			mExpGLES20 = expGLES20;
			mExpGLES10 = expGLES10;
			mExpGL10 = expGL10;
		}
		// getExpander cannot be null here, because exactly one of the three fields was just set.
		Log.i(TAG, "expander for mode " + mExpMode + ": " + getExpander().getClass().getSimpleName());

		getExpander().setBGColor(mARGB);
		getExpander().setViewMode(mViewMode);
		if (expGLES20 != null) {
			if (mEis != null) {
				expGLES20.setEisMargin(mEis[0], mEis[1]);
			} else if (!Float.isNaN(mDepression) && (expGLES20 instanceof HalfEqrectExpander)) {
				expGLES20.setEisMargin(mDepression + 90, 0f);
			}
			if (mLensCalib != null) {
				expGLES20.setLensCalib(mLensCalib[0], mLensCalib[1], mLensCalib[2], mLensCalib[3], mLensCalib[4], mLensCalib[5]);
			}
		}
		// Reapplies a size stored by initialize or by an earlier changeSize.
		if (mWidth > 0 && mHeight > 0) {
			changeSize(gl, mWidth, mHeight);
		}
		// Front aspect and rotation are replayed only in EXPAND_MODE_NONE, and only when they were
		// set (a non-zero aspect, a rotation of 0 or more).
		if (expGLES20 != null && mExpMode == EXPAND_MODE_NONE) {
			if (mFrontAspect != 0f) expGLES20.setFrontModeAspect(mFrontAspect);
			if (mRotate >= 0) expGLES20.setRotate(mRotate);
		}
		// Scale and position come last, after the size, through the public setters, which store
		// them again and pass them to the new expander.
		if (!Float.isNaN(mScale)) setScale(mScale);
		if (mPosition != null) setViewPosition(mPosition[0], mPosition[1]);
	}

	// ---- drawing

	@Override
	public void changeSize(int width, int height) {
		changeSize(null, width, height);
	}

	@Override
	public void changeSize(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		if (mExpGLES20 != null) mExpGLES20.changeSize(width, height);
		else if (mExpGLES10 != null) mExpGLES10.changeSize(width, height);
		else if (mExpGL10 != null) mExpGL10.changeSize(gl, width, height);
	}

	@Override
	public void drawFrame() {
		drawFrame(null);
	}

	@Override
	public void drawFrame(GL10 gl) {
		if (mExpGLES20 != null) mExpGLES20.drawFrame();
		else if (mExpGLES10 != null) mExpGLES10.drawFrame();
		else if (mExpGL10 != null) mExpGL10.drawFrame(gl);
	}

	/** Draws the view into a w x h bitmap (OpenGL ES 2.0 expanders only; null otherwise). */
	@Override
	public Bitmap drawFrame(int w, int h) {
		// The GL ES 1 expanders cannot draw into a bitmap, so this returns null for them.
		return (mExpGLES20 != null) ? mExpGLES20.drawFrame(w, h) : null;
	}

	@Override
	public void bindMainTexture() {
		bindMainTexture(null);
	}

	private void bindMainTexture(GL10 gl) {
		// The GL10 path only binds. The GLES20 path also sets linear filtering and edge clamping,
		// and it is also taken when gl is null.
		if (mGLVersion == OPENGL10 && gl != null) {
			gl.glBindTexture(mTextureTarget, mTextureID);
		} else {
			GLES20.glBindTexture(mTextureTarget, mTextureID);
			GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
	}

	@Override
	public float[] getSTMatrix() {
		return (mExpGLES20 != null) ? mExpGLES20.getSTMatrix() : null;
	}

	@Override
	public void dumpVersion() {
		IExpander expander = getExpander();
		if (expander != null) expander.dumpVersion();
	}

	// ---- settings, kept for later expanders

	/** Colour parts 0..255. */
	@Override
	public void setBGColor(int a, int r, int g, int b) {
		// Maps each part from 0..255 to 0..1: 255 becomes 1.0 and 128 about 0.502.
		mARGB = new IExpander.ARGB(a / 255f, r / 255f, g / 255f, b / 255f);
		IExpander expander = getExpander();
		if (expander != null) expander.setBGColor(mARGB);
	}

	@Override
	public void setViewMode(int mode) {
		mViewMode = mode;
		IExpander expander = getExpander();
		if (expander != null) expander.setViewMode(mode);
	}

	@Override
	public void setEisMargin(float xMargin, float yMargin) {
		mEis = new float[] { xMargin, yMargin };
		// EIS margin, lens calibration, front aspect and rotation reach only a GLES 2.0 expander;
		// with the others they are only stored.
		if (mExpGLES20 != null) mExpGLES20.setEisMargin(xMargin, yMargin);
	}

	@Override
	public void setLensCalib(float pitch, float yaw, float roll, float offsetX, float offsetY, float radius) {
		mLensCalib = new float[] { pitch, yaw, roll, offsetX, offsetY, radius };
		if (mExpGLES20 != null) mExpGLES20.setLensCalib(pitch, yaw, roll, offsetX, offsetY, radius);
	}

	/** Back to no rotation, no offset and radius 1. */
	@Override
	public void resetLensCalib() {
		// Clearing the stored value keeps createExpander from reapplying the old calibration to
		// later expanders.
		mLensCalib = null;
		if (mExpGLES20 != null) mExpGLES20.setLensCalib(0f, 0f, 0f, 0f, 0f, 1f);
	}

	@Override
	public void setFrontModeAspect(float ratio) {
		mFrontAspect = ratio;
		if (mExpGLES20 != null) mExpGLES20.setFrontModeAspect(ratio);
	}

	@Override
	public void setRotate(int rotateMode) {
		mRotate = rotateMode;
		if (mExpGLES20 != null) mExpGLES20.setRotate(rotateMode);
	}

	@Override
	public void setScale(float scale) {
		mScale = scale;
		if (mExpGLES20 != null) mExpGLES20.setScale(scale);
		else if (mExpGLES10 != null) mExpGLES10.setScale(scale);
		else if (mExpGL10 != null) mExpGL10.setScale(scale);
	}

	@Override
	public void setViewPosition(float xv, float yv) {
		mPosition = new float[] { xv, yv };
		if (mExpGLES20 != null) mExpGLES20.setViewPosition(xv, yv);
		else if (mExpGLES10 != null) mExpGLES10.setViewPosition(xv, yv);
		else if (mExpGL10 != null) mExpGL10.setViewPosition(xv, yv);
	}

	/**
	 * The current expander's ranges; before one exists (or for the GL ES 1 panels, which have
	 * none) the limits are left as they are.
	 */
	@Override
	public void getLimitedPosition(LimitPos xLimit, LimitPos yLimit) {
		IExpanderGLES20 expander;
		synchronized (this) {
			// Reads the field once under the lock, so a concurrent swap in createExpander cannot
			// change it between the check and the call.
			expander = mExpGLES20;
		}
		if (expander != null) expander.getLimitedPosition(xLimit, yLimit);
	}
}
