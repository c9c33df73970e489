/*
 * Shows a source image, either a bitmap uploaded into a 2D texture or a SurfaceTexture stream,
 * through a renderer that unwraps it into one of several unfold modes, and turns drags, zoom and
 * view settings into the renderer's view position and scale. Public ao* methods update view-side
 * state (mUnfoldMode, mAngleX/mAngleY, mScaleFactor, mCurScaleRatio) on the calling thread, post
 * the matching renderer calls with queueEvent so they run in order on the GL thread, then call
 * requestRender because the view renders only when dirty. Caller image types 0 to 12 become
 * renderer EXPAND_MODE values through convertUnfoldMode, and most position changes pass through
 * adjustExpModePos before updatePosition stores them. The render callback marks the surface as
 * created, which aoToDrawImage and aoToDrawRawImage require, and on each frame applies a position
 * re-clamp that a zoom has deferred.
 */
package com.ao.sdk.expanderview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import com.ao.sdk.Dbug;
import com.obletix.IAofExpander;

import static com.obletix.IAofExpander.EXPAND_MODE_DOME;
import static com.obletix.IAofExpander.EXPAND_MODE_RING;
import static com.obletix.IAofExpander.EXPAND_MODE_PANEL;
import static com.obletix.IAofExpander.EXPAND_MODE_PANORAMA;
import static com.obletix.IAofExpander.EXPAND_MODE_INDOME;
import static com.obletix.IAofExpander.EXPAND_MODE_NONE;
import static com.obletix.IAofExpander.EXPAND_MODE_QUAD;
import static com.obletix.IAofExpander.EXPAND_MODE_HALFEQRECT;
import static com.obletix.IAofExpander.EXPAND_MODE_HALFEQRECT2;
import static com.obletix.IAofExpander.EXPAND_MODE_EQRECT;
import static com.obletix.IAofExpander.EXPAND_MODE_DUALGLOBAL;
import static com.obletix.IAofExpander.SPHERE_TYPE_EQRECT;
import static com.obletix.IAofExpander.SPHERE_TYPE_INDOME;
import static com.obletix.IAofExpander.SPHERE_TYPE_LITTLEPLANET;
import static com.obletix.IAofExpander.SPHERE_TYPE_FISHEYE;

public final class AoExpanderView extends GLSurfaceView {
	private final String TAG = "AoExpanderView";
	private final int GL_VERSION = 0;
	public static final int LENS_TYPE_DV136 = 0;
	public static final int LENS_TYPE_DV138 = 1;
	public static final int LENS_TYPE_DV139 = 2;
	public static final int LENS_TYPE_DV139_WOLC = 3;
	/**
	 * Values handed unchanged to the renderer by aoSetViewMode(int); front mode ignores them.
	 */
	public static final int VIEWMODE_LENS_FRONT = 0;
	public static final int VIEWMODE_LENS_UP = 1;
	public static final int VIEWMODE_LENS_BACK = 2;
	public static final int VIEWMODE_LENS_DOWN = 3;

	// round mode default setting
	private final float DEFAULT_DOME_ANGLEX = 1.57f;
	private final float DEFAULT_DOME_ANGLEY = 0.0f;
	/**
	 * Library scale for dome mode; toCalExpanderLibScaleValue divides it by the zoom ratio, so in
	 * portrait a ratio of 2 gives 45 / 2 = 22.5, and in landscape 27 / 2 = 13.5.
	 */
	private final float DEFAULT_DOME_SCALE = 45.0f;
	private final float DEFAULT_DOME_SCALE_LANDSCAPE = 27.0f;
	// front mode default setting
	private final float DEFAULT_FRONT_ANGLEX = 0.0f;
	private final float DEFAULT_FRONT_ANGLEY = 0.0f;
	private final float DEFAULT_FRONT_SCALE = 1.0f;
	// panel mode default setting
	private final float DEFAULT_PANEL_ANGLEX = 0.0f;
	private final float DEFAULT_PANEL_ANGLEY = 0.0f;
	private final float DEFAULT_PANEL_SCALE = 1.0f;
	// ring mode default setting
	private final float DEFAULT_RING_ANGLEX = 0.0f * 0.1f; // 要 ANGLEX * 0.1f
	/**
	 * Ring library scale is multiplied by the zoom ratio, so a ratio of 2 gives 0.72 in portrait
	 * and 0.8 in landscape.
	 */
	private final float DEFAULT_RING_ANGLEY = 10.0f;
	private final float DEFAULT_RING_SCALE = 0.36f;
	private final float DEFAULT_RING_SCALE_LANDSCAPE = 0.4f;

	// indome mode default setting
	private final float DEFAULT_INDOME_ANGLEX = 3.14f;
	private final float DEFAULT_INDOME_ANGLEY = 28.0f;
	private final float DEFAULT_INDOME_SCALE = 100.0f; // degree
	private final float DEFAULT_INDOME_SCALE_LANDSCAPE = 100.0f;

	// dome touch scale factor
	private final float DOME_TOUCH_SCALE_FACTOR_X = -0.5625f / 200f;
	/**
	 * The drag handler subtracts dy times this factor, so a 200 px drag down raises dome angle Y
	 * by 0.375.
	 */
	private final float DOME_TOUCH_SCALE_FACTOR_Y = -0.375f / 200f;
	// panel touch scale factor
	private final float PANEL_TOUCH_SCALE_FACTOR_X = 0.1f / 200f;
	private final float PANEL_TOUCH_SCALE_FACTOR_Y = 0.2f / 200f;
	// ring_mode touch scale factor
	private final float RING_TOUCH_SCALE_FACTOR_X = 20f / 200f;
	private final float RING_TOUCH_SCALE_FACTOR_Y = 40f / 200f;

	private final float PANORAMA_TOUCH_SCALE_FACTOR_X = -0.2f / 200f;
	private final float PANORAMA_TOUCH_SCALE_FACTOR_Y = -0.4f / 200f;

	// indome_mode touch scale factor
	private final float INDOME_TOUCH_SCALE_FACTOR_X = 20f / 200f;
	private final float INDOME_TOUCH_SCALE_FACTOR_Y = 40f / 200f;

	// Quad Mode
	private final float DEFAULT_QUAD_ANGLEX = 3.14f;
	private final float DEFAULT_QUAD_ANGLEY = 28.0f;
	private final float DEFAULT_QUAD_SCALE = 120.0f;

	// indome mode max scale factor
	private final float INDOME_MODE_MAX_SCALE_FACTOR = 100.0f; // degree	
	private final float INDOME_MODE_MIN_SCALE_FACTOR = 58.0f; // degree
	/**
	 * About 1.724; aoSetMaxScale caps indome zoom to this, and at that ratio the library scale is
	 * 100 / 1.724 = 58, the min factor.
	 */
	private final float INDOME_MODE_MAX_SCALE_RATIO = INDOME_MODE_MAX_SCALE_FACTOR / INDOME_MODE_MIN_SCALE_FACTOR;

	// quad_mode max scale factor
	private final float QUAD_MODE_MIN_SCALE_FACTOR = 30f;
	/**
	 * aoSetMaxScale caps quad zoom at 4, which turns the default library scale of 120 into 120 / 4
	 * = 30.
	 */
	private final float QUAD_MODE_MAX_SCALE_RATIO = 4f;

	// panorama default setting
	private final float DEFAULT_DUALGLOBAL_ANGLE_X = 0f;
	private final float DEFAULT_DUALGLOBAL_ANGLE_Y = 0f;
	private final float DEFAULT_DUALGLOBAL_SCALE = 1f;

	// equirectangular in dome default settings
	private final float DEFAULT_ERINDOME_ANGLE_X = 0f;
	private final float DEFAULT_ERINDOME_ANGLE_Y = 0f;
	private final float DEFAULT_ERINDOME_SCALE = 1f;

//********************************************************************************************

	private Context mContext;
	/**
	 * Chooses EQRECT or DUALGLOBAL when convertUnfoldMode sees types 9 to 12; it changes nothing
	 * until the next conversion, such as in aoSetImageType.
	 */
	private boolean mIsEqRectType = false;
	/**
	 * Holds renderer EXPAND_MODE values (NONE is front, EQRECT and DUALGLOBAL are VR), not the caller's image types.
	 */
	private int mUnfoldMode = EXPAND_MODE_NONE;
	/**
	 * A SPHERE_TYPE value from convertVRExpanderMode; it is sent to setEqRectType and flips the
	 * vertical drag for the indome sphere type.
	 */
	private int mVRExpanderMode = 0;
	private AoExpanderRender mRenderer = null;
	private IExpanderViewCallback mCallback = null;

	private SurfaceTexture mTexture = null;
	/**
	 * Scale value in the renderer's own units, derived from mCurScaleRatio by
	 * toCalExpanderLibScaleValue and sent through setScale.
	 */
	private float mScaleFactor = 1.0f;
	/**
	 * Width over height of the front-mode image; aoToDrawImage sets it to -1 after a mode switch
	 * so the next front-mode comparison always re-sends the aspect.
	 */
	private float mAspectRatio = 0.0f;

	private float mAngleX = 0f;
	private float mAngleY = 0f; // rotate

	/**
	 * Last touch point, used to turn each ACTION_MOVE into a delta.
	 */
	private float mPreviousX;
	private float mPreviousY;

	/**
	 * Upper bound for the user zoom ratio; every mode change resets it to 1, which blocks zoom
	 * until the caller raises it with aoSetMaxScale.
	 */
	private float mMaxScaleRatio = 1.0f;
	/**
	 * User-facing zoom ratio, kept between 1 and mMaxScaleRatio by aoZoomTo.
	 */
	private float mCurScaleRatio = 1.0f;
	private int mOrientation = 0;
	/**
	 * Gate for aoZoomTo and aoZoomToRawImgSize; false makes aoZoomTo return -1.
	 */
	private boolean mToDoScale = false;

	// also used as the lock object for the surface-created state
	private Boolean mSurfaceCreatedDone = false;

	/**
	 * Set on the GL thread after setScale so that the next onDrawFrame re-clamps the position
	 * against the limits for the new scale.
	 */
	private boolean mNeedToCalPosition = false;
	/**
	 * Stays 4096 until onSurfaceCreated reads GL_MAX_TEXTURE_SIZE from the live context.
	 */
	private int mMaxTextureSize = 4096;


	/**
	 * Front-mode zoom bounds; imgWidth and imgHeight remember the last bitmap size so that
	 * aoToDrawImage recomputes the bounds only when the size changes.
	 */
	private class FrontImgInfo
	{
		int imgWidth = 0;
		int imgHeight = 0;
		float glMinScale = 1f;
		float glRawImgScale = 1f;
		float glMaxScale = 1f;
	}
	private FrontImgInfo mFrontImgInfo;

	/**
	 * Callbacks arrive on the GL thread; onSurfaceCreated receives null for egl and config, and
	 * onDrawFrameEnd runs after every frame.
	 */
	public interface IExpanderViewCallback {
		void onSurfaceCreated(SurfaceTexture texture, Object egl, Object config);

		void onDrawFrameEnd(Object gl, Object config);

		void onScreenshotTaken(Bitmap image);
	}

	/**
	 * Drops the callback; every use of mCallback checks for null, so later render events are no
	 * longer forwarded.
	 */
	public void deInstance() {
		mCallback = null;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	// =======================================================================================================
	//********************************************************************************************
	//                                Java Interface:
	//********************************************************************************************

	public AoExpanderView(Context context, int unfoldMode,
			IExpanderViewCallback callback, boolean isTextureSrc2D) {
		super(context);
		// The key check runs before init, so a failed check throws before any renderer is
		// attached; the key instance is deleted whatever the result.
		boolean ret = AoKeyObj.getInstance().verifyKey(context);
		AoKeyObj.delInstance();
		if (!ret) {
			throw new RuntimeException("You aren't allowed to use this class, please contact with AOCI to enable it.");
		}

		init(context, unfoldMode, callback, isTextureSrc2D);
	}

	public final int aoGetMaxTextureSize()
	{
		return mMaxTextureSize;
	}

	// 設定front mode外部圖片的比例
	public final void aoSetFrontModeAspect(float aspect)
	{
		// Only front mode uses an external aspect; the rotation is re-sent together with it.
		if( mUnfoldMode != EXPAND_MODE_NONE )
			return;

		mAspectRatio = aspect;

		queueEvent(new Runnable() {
			public void run() {

				mRenderer.setFrontModeAspect(mAspectRatio);
				mRenderer.setRotation(mOrientation);
			}
		});
		requestRender();
	}	

	// 必須設定才能非1倍縮放,縮放級距
	// this function not threade safe
	public final float aoSetMaxScale(float maxScale)
	{
		// In indome or quad mode a request above the cap is lowered and the capped value is
		// returned, e.g. indome asked for 3 returns about 1.724; front mode recomputes its
		// FrontImgInfo bounds from the new value.
		if (maxScale < 1)
			throw new RuntimeException("aoSetMaxScale maxScale must be bigger than 1 !!");

		if (mUnfoldMode == EXPAND_MODE_INDOME) {
			if (maxScale > INDOME_MODE_MAX_SCALE_RATIO)
				maxScale = INDOME_MODE_MAX_SCALE_RATIO;

		} else if (mUnfoldMode == EXPAND_MODE_QUAD) {
			if (maxScale > QUAD_MODE_MAX_SCALE_RATIO)
				maxScale = QUAD_MODE_MAX_SCALE_RATIO;
		}

		mMaxScaleRatio = maxScale;
		if( mUnfoldMode == EXPAND_MODE_NONE ) {
			calculateFrontImgScale();
		}

		return mMaxScaleRatio;
	}

	// 決定EquareRect是否用Dome投影方式展開影像
	public final void aoSetInputSourceType(boolean isEqRectTypeSrc) {
		// Takes effect only at the next convertUnfoldMode call, not on the current mode.
		mIsEqRectType = isEqRectTypeSrc;
	}

	// Front_Mode 畫圖.
	public final boolean aoToDrawRawImage(final Bitmap src)
	{
		// Accepts any aspect and forces front mode; the bitmap is recycled on the GL thread after
		// upload, so the caller must not reuse it.
		if( src == null ) return false;

		synchronized (mSurfaceCreatedDone) {
			if (mSurfaceCreatedDone == false) {
				Dbug.e(TAG, "GLSurfaceView not create yet");
				return false;
			}
		}

		if (src.isRecycled()) {
			Dbug.e(TAG, "aoToDrawRawImage with recycled bitmap ..!!");
			return false;
		}

		if (mRenderer instanceof AoTexture2DRender == false) {
			throw new RuntimeException("aoToDrawRawImage - Create error renderer !!");
		}

		// For example, 1920 x 1080 gives about 1.78.
		mAspectRatio = (float) src.getWidth() / src.getHeight();

		Dbug.e(TAG, "aoToDrawRawImage with mAspectRatio .." + mAspectRatio);



		if( mUnfoldMode == EXPAND_MODE_NONE ) {
			// 設定預設的中心點
			float[] defaultSetting = new float[3];
			getDefaultSetting(mUnfoldMode, defaultSetting);

			mScaleFactor = defaultSetting[2];
			mCurScaleRatio = 1f;
			// Resets the zoom bound to 1, which also makes the front bounds min = max = 1 and raw
			// = 0.5.
			aoSetMaxScale(1f);
			mOrientation = 0;
			updatePosition(defaultSetting[0], defaultSetting[1]);
			final float defaultX = defaultSetting[0];
			final float defaultY = defaultSetting[1];

			queueEvent(new Runnable() {
				public void run() {
					mRenderer.setFrontModeAspect(mAspectRatio);
					mRenderer.setRotation(mOrientation);
					mRenderer.setScale(mCurScaleRatio);
					PointF rltPos = adjustExpModePos(mUnfoldMode, defaultX, defaultY);
					updatePosition(rltPos.x, rltPos.y);
					mRenderer.setViewPosition(rltPos.x, rltPos.y);
				}
			});
		} else {
			// 切換成front mode
			aoSetImageType(0, false);
			mRenderer.setSkipDrawFrame(false);
		}

		// Queued after the mode setup, so the upload runs once the renderer is in front mode.
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.toBindMainTexture();
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, src, 0);
				src.recycle();
			}
		});
		requestRender();

		return true;
	}

	/**
	 * Accepts the bitmap only if its aspect fits the current mode, comparing exact float ratios:
	 * 3840 x 1920 counts as 2:1, but 3840 x 1921 does not.
	 */
	public final boolean aoToDrawImage(final Bitmap src) {
		if(src==null) return false;

		synchronized (mSurfaceCreatedDone) {
			if (mSurfaceCreatedDone == false) {
				Dbug.e(TAG, "GLSurfaceView not create yet");
				return false;
			}
		}


		if (src.isRecycled()) {
			Dbug.e(TAG, "aoToDrawImage with recycled bitmap ..!!");
			return false;
		}

		if (mRenderer instanceof AoTexture2DRender == false) {
			throw new RuntimeException("toDrawImage - Create error renderer !!");
		}

		boolean isSrcImgOK = false;
		final float imgRatio = (float) src.getWidth() / src.getHeight();

		// do/while(false) serves as a block that break can leave once a decision is made.
		do {
			// 目前跳過畫面 (模式剛切換)
			if (mRenderer.isSkipDrawFrame()) {
				if (mUnfoldMode == EXPAND_MODE_NONE && imgRatio == 1.0f) {
					Dbug.w(TAG, "Current unfold mode is front mode, ratio of bmp is 1.0f");
					break;
				}

				if ((mUnfoldMode == EXPAND_MODE_DUALGLOBAL || mUnfoldMode == EXPAND_MODE_EQRECT) && imgRatio != 2.0f) {
					Dbug.w(TAG, "Current unfold mode is VR mode, ratio of bmp is " + imgRatio);
					break;
				}

				if (mUnfoldMode != EXPAND_MODE_NONE
						&& mUnfoldMode != EXPAND_MODE_DUALGLOBAL
						&& mUnfoldMode != EXPAND_MODE_EQRECT
						&& imgRatio != 1.0f) {
					Dbug.w(TAG, "Current unfold mode is round mode, ratio of bmp is " + imgRatio);
					break;
				}

				// Forces the front-mode aspect check below to see a change and re-send the aspect.
				mAspectRatio = -1f;

				mRenderer.setSkipDrawFrame(false);
				isSrcImgOK = true;
				break;
				// 一般模式下
			} else {
				// VR
				if (imgRatio == 2.0f && (mUnfoldMode == EXPAND_MODE_DUALGLOBAL || mUnfoldMode == EXPAND_MODE_EQRECT)) {
					isSrcImgOK = true;
					break;
				}

				if ((mUnfoldMode == EXPAND_MODE_NONE
						&& imgRatio == 1.0f)
						|| ((mUnfoldMode != EXPAND_MODE_NONE)
						&& imgRatio != 1.0f)) {
					break; // break do while
				}
			}

			isSrcImgOK = true;
		} while (false);

		if (isSrcImgOK == false) {
			return false;
		}

		if (mUnfoldMode == EXPAND_MODE_NONE && mAspectRatio != imgRatio) {
			mAspectRatio = imgRatio;

			queueEvent(new Runnable() {
				public void run() {
					mRenderer.setFrontModeAspect(mAspectRatio);
					mRenderer.setRotation(mOrientation);
				}
			});
			requestRender();
		}

		// calculateFrontImgScale reads only mMaxScaleRatio, so a size change resets the bounds
		// from the current zoom limit.
		if( mUnfoldMode == EXPAND_MODE_NONE &&
			(src.getWidth() != mFrontImgInfo.imgWidth || src.getHeight() != mFrontImgInfo.imgHeight) ) {
			// 設定正確的縮放比例
			mFrontImgInfo.imgWidth = src.getWidth();
			mFrontImgInfo.imgHeight = src.getHeight();
			calculateFrontImgScale();
		}

		// update texture
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.toBindMainTexture();

				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, src, 0);
				requestRender();
				src.recycle();
			}
		});

		return true;
	}

	/**
	 * Set orientation when use front mode
	 * @param orientation rotation value passed to the renderer
	 */
	public final void aoSetOrientation(final int orientation)
	{
		// Front mode only; the stored position is re-sent as it is, without clamping.
		if( mUnfoldMode != EXPAND_MODE_NONE )
			return;

		mOrientation = orientation;
		queueEvent(new Runnable() {
			public void run() {
				if (mRenderer != null) {
					mRenderer.setRotation(mOrientation);
					mRenderer.setViewPosition(mAngleX, mAngleY);
				}
			}
		});
		requestRender();
	}
	/**
	 * Set current view mode
	 * @param viewMode VIEWMODE_LENS_FRONT ... etc
	 */
	public final void aoSetViewMode(final int viewMode) {
		// A view mode change can move the renderer limits, so the stored position is clamped again
		// on the GL thread after it.
		if (mUnfoldMode == EXPAND_MODE_NONE)
			return;

		queueEvent(new Runnable() {
			public void run() {
				if (mRenderer != null) {
					mRenderer.setViewMode(viewMode);
					PointF rltPos = adjustExpModePos(mUnfoldMode, mAngleX, mAngleY);
					updatePosition(rltPos.x, rltPos.y);
					mRenderer.setViewPosition(rltPos.x, rltPos.y);
				}
			}
		});
		requestRender();
	}

	/**
	 * Set current view flip mode
	 * @param bInversed true: inverse image mode, false: normal mode
	 */
	public final void aoSetViewMode(final boolean bInversed) {
		// Re-clamps after the flip for the same reason as the view mode setter.
		if (mUnfoldMode == EXPAND_MODE_NONE)
			return;

		queueEvent(new Runnable() {
			public void run() {
				if (mRenderer != null) {
					mRenderer.setRoundInversed(bInversed);
					PointF rltPos = adjustExpModePos(mUnfoldMode, mAngleX, mAngleY);
					updatePosition(rltPos.x, rltPos.y);
					mRenderer.setViewPosition(rltPos.x, rltPos.y);
				}
			}
		});
		requestRender();
	}

	/**
	 * Set EIS margin
	 * @param depression depression value passed to the renderer
	 * @param margin margin value passed to the renderer
	 */
	public final void aoSetEIS(final float depression, final float margin) {
		// Margins change the renderer limits; the position is re-clamped after them.
		if (mUnfoldMode == EXPAND_MODE_NONE)
			return;

		queueEvent(new Runnable() {
			public void run() {
				if (mRenderer != null) {
					mRenderer.setEisMargin(depression, margin);
					PointF rltPos = adjustExpModePos(mUnfoldMode, mAngleX, mAngleY);
					updatePosition(rltPos.x, rltPos.y);
					mRenderer.setViewPosition(rltPos.x, rltPos.y);
				}
			}
		});
		requestRender();
	}

	/**
	 * Returns the user ratio, not the renderer-unit mScaleFactor.
	 */
	public final float aoGetCurrentScaleFactor()
	{
		return mCurScaleRatio;
	}

	// 相對縮放到原始圖片大小
	public final void aoZoomToRawImgSize() {

		// Front mode jumps to glRawImgScale, half the max (max 4 gives 2); other modes take the
		// midpoint of 1 and the max, e.g. max 3 gives ratio 2, which is 22.5 for dome in portrait.
		if (mToDoScale == false || mMaxScaleRatio == 1.0f)
			return;

		if( mUnfoldMode == EXPAND_MODE_NONE ) {
			mScaleFactor = mFrontImgInfo.glRawImgScale;
			mCurScaleRatio = mScaleFactor;
		}
		// 其他模式取最大倍數與1倍的中間
		else {
			mCurScaleRatio = (mMaxScaleRatio + 1f) / 2;
			mScaleFactor = toCalExpanderLibScaleValue(mCurScaleRatio);
		}

		queueEvent(new Runnable() {
			public void run() {
				if (mRenderer != null) {
					mRenderer.setScale(mScaleFactor);
					mNeedToCalPosition = true;
				}
			}
		});
		requestRender();
	}

	public final void aoCanToScale(boolean isCan) {
		mToDoScale = isCan;
	}

	/**
	 * Clamps to [1, mMaxScaleRatio]: with max 2.5, a request of 4 becomes 2.5, which ring mode in
	 * portrait sends as 0.36 * 2.5 = 0.9; the position is re-clamped on the next frame.
	 */
	public final float aoZoomTo(float scaleFactor) {
		if (mToDoScale == false)
			return -1;

		if (mMaxScaleRatio < scaleFactor)
			scaleFactor = mMaxScaleRatio;
		else if (1f > scaleFactor)
			scaleFactor = 1f;

		mCurScaleRatio = scaleFactor;
		mScaleFactor = toCalExpanderLibScaleValue(mCurScaleRatio);

		queueEvent(new Runnable() {
			public void run() {
				if (mRenderer != null) {
					mRenderer.setScale(mScaleFactor);
					mNeedToCalPosition = true;
				}
			}
		});
		requestRender();


		return mCurScaleRatio;
	}

	public final void aoSetScale(float scaleFactor) {
		aoZoomTo(scaleFactor);
	}

	/**
	 * Only ACTION_MOVE changes the view; down and up just reset the anchor, and getX()/getY() read
	 * the first pointer.
	 */
	public final void aoOnFingerTouch(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();

		int remainingIndex;
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			mPreviousX = x;
			mPreviousY = y;
			return;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a pointer lifts, the anchor moves to the other of two pointers so that the next
			// move gives no jump; if pointer 0 lifts, the remaining one becomes index 0.
			remainingIndex = (e.getActionIndex() == 0) ? 1 : 0;
			mPreviousX = e.getX(remainingIndex);
			mPreviousY = e.getY(remainingIndex);
			return;
		default:
			return;
		}

		float dx = x - mPreviousX;
		float dy = y - mPreviousY;

		// Per-mode drag sensitivity. For dome, a 200 px drag right changes angle X by -0.5625. VR
		// modes move one unit per 5 px. An unknown mode, including PANEL_OLD, throws.
		switch (mUnfoldMode) {
		case EXPAND_MODE_DOME:
			mAngleX = mAngleX + dx * DOME_TOUCH_SCALE_FACTOR_X;
			mAngleY = mAngleY - dy * DOME_TOUCH_SCALE_FACTOR_Y;
			break;

		case EXPAND_MODE_RING:
			mAngleX = mAngleX + dx * RING_TOUCH_SCALE_FACTOR_X;
			mAngleY = mAngleY + dy * RING_TOUCH_SCALE_FACTOR_Y;
			break;

		case EXPAND_MODE_PANEL:
			mAngleX = mAngleX + dx * PANEL_TOUCH_SCALE_FACTOR_X;
			mAngleY = mAngleY + dy * PANEL_TOUCH_SCALE_FACTOR_Y;
			break;

		case EXPAND_MODE_PANORAMA:
			// Panorama pans vertically only when zoomed; at library scale 1, Y is pinned to 0.
			mAngleX += dx * PANORAMA_TOUCH_SCALE_FACTOR_X;

			if (mScaleFactor != 1f) {
				mAngleY += dy * PANORAMA_TOUCH_SCALE_FACTOR_Y;
			} else {
				mAngleY = 0;
			}
			break;

		case EXPAND_MODE_INDOME:
			mAngleX = mAngleX + (-dx * INDOME_TOUCH_SCALE_FACTOR_X);
			mAngleY = mAngleY + dy * INDOME_TOUCH_SCALE_FACTOR_Y;
			break;

		case EXPAND_MODE_NONE: // front
			// Front mode pans only when zoomed; at scale 1 the drag is ignored but still clamped
			// below.
			if( mScaleFactor != 1f ) {
				mAngleX = mAngleX + dx * PANEL_TOUCH_SCALE_FACTOR_X;
				mAngleY = mAngleY + dy * PANEL_TOUCH_SCALE_FACTOR_Y;
			}
			break;

		case EXPAND_MODE_QUAD:
			mAngleX = mAngleX + (-dx * INDOME_TOUCH_SCALE_FACTOR_X);
			mAngleY = mAngleY + dy * INDOME_TOUCH_SCALE_FACTOR_Y;
			break;

		case EXPAND_MODE_HALFEQRECT:
		case EXPAND_MODE_HALFEQRECT2:
			// A 200 px drag right moves X by -0.2 in both half modes.
			mAngleX += dx * -0.001f;
			mAngleY += dy * -0.001f;
			break;
		case EXPAND_MODE_EQRECT:
			// The VR type SPHERE_TYPE_INDOME inverts the vertical drag.
			if (mVRExpanderMode == SPHERE_TYPE_INDOME)
				dy *= -1;
			// A 200 px drag right moves X by -40.
			mAngleX -= (dx / 5f);
			mAngleY -= (dy / 5f);
			break;
		case EXPAND_MODE_DUALGLOBAL:
			if (mVRExpanderMode == SPHERE_TYPE_INDOME)
				dy *= -1;

			mAngleX -= (dx / 5f);
			mAngleY -= (dy / 5f);
			break;

		default:
			throw new RuntimeException("aoOnFingerMove unKown unfold mode : "	+ mUnfoldMode);
		}

		// Clamps, stores the position on the UI thread, then sends the same clamped point to the
		// renderer.
		final PointF rltPos = adjustExpModePos(mUnfoldMode, mAngleX, mAngleY);
		updatePosition(rltPos.x, rltPos.y);
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.setViewPosition(rltPos.x, rltPos.y);
			}
		});
		requestRender();

		mPreviousX = x;
		mPreviousY = y;
	}

	/**
	 * Set image type
	 * @param imgType
	 *      0: front mode, 9 ~ 12: VR types
	 * @param isInversed
	 *      true: inversed, false: normal (not used in front mode)
	 */
	public final void aoSetImageType(int imgType, boolean isInversed) {

		// reset render render
		mRenderer.setSkipDrawFrame(false);
		// The checks read the old mode before it is replaced: types are grouped as front (0), VR
		// (9 to 12) and round (1 to 8), and moving to another group sets skip-draw until
		// aoToDrawImage gets a matching bitmap, e.g. dome to type 10 skips.
		if(mUnfoldMode==EXPAND_MODE_NONE && imgType != 0) {
			mRenderer.setSkipDrawFrame(true);
		}
		else if(mUnfoldMode==EXPAND_MODE_EQRECT || mUnfoldMode==EXPAND_MODE_DUALGLOBAL) {
			if( !(imgType==9 || imgType==10 || imgType==12 ||imgType==11) )
				mRenderer.setSkipDrawFrame(true);
		}
		else if( mUnfoldMode!=EXPAND_MODE_NONE &&
				mUnfoldMode!=EXPAND_MODE_EQRECT &&
				mUnfoldMode!=EXPAND_MODE_DUALGLOBAL &&
				(imgType==0 || imgType == 9 || imgType == 10 || imgType == 12 || imgType == 11) ) {
			mRenderer.setSkipDrawFrame(true);
		}

		// record current unfold mode
		mUnfoldMode = convertUnfoldMode(imgType);
		// The sphere type changes only for VR modes; other modes keep the last one.
		if( mUnfoldMode == EXPAND_MODE_EQRECT ||
				mUnfoldMode == EXPAND_MODE_DUALGLOBAL ) {
			mVRExpanderMode = convertVRExpanderMode(imgType);
		}

		// A new mode starts at its default position and scale with zoom ratio 1, max 1 and
		// orientation 0.
		float newPosition[] = new float[3];
		getDefaultSetting(mUnfoldMode, newPosition);
		final float posX = newPosition[0];
		final float posY = newPosition[1];
		mScaleFactor = newPosition[2];

		mCurScaleRatio = 1f;
		aoSetMaxScale(1f);
		mOrientation = 0;
		updatePosition(posX, posY);

		// Passes the default position that updatePosition just stored; the GL thread clamps it
		// again under the new mode's limits.
		glDoChangeMode(mUnfoldMode, mVRExpanderMode, isInversed, mAngleX, mAngleY, mScaleFactor);
	}

	public final void aoChangeViewSize(int width, int height) {
		// Called directly on the calling thread, not queued.
		mRenderer.changeViewSize(width, height);
	}

	/**
	 * Shifts the view by an offset scaled with the drag factors; panorama Y becomes 0, and modes
	 * without a case only get re-clamped.
	 */
	public final void aoSetShiftViewPosition(float x, float y) {
		float newPositionX = mAngleX;
		float newPositionY = mAngleY;

		switch(mUnfoldMode) {
		case EXPAND_MODE_DOME:
			newPositionX = newPositionX + x * DOME_TOUCH_SCALE_FACTOR_X;
			newPositionY = newPositionY + y * DOME_TOUCH_SCALE_FACTOR_Y;
			break;

		case EXPAND_MODE_RING:
			newPositionX = newPositionX + x * RING_TOUCH_SCALE_FACTOR_X;
			newPositionY = newPositionY + y * RING_TOUCH_SCALE_FACTOR_Y;
			break;

		case EXPAND_MODE_PANEL:
			newPositionX = newPositionX + x * PANEL_TOUCH_SCALE_FACTOR_X;
			newPositionY = newPositionY + y * PANEL_TOUCH_SCALE_FACTOR_Y;
			break;

		case EXPAND_MODE_PANORAMA:
			newPositionX += x * PANORAMA_TOUCH_SCALE_FACTOR_X; 				
			newPositionY = 0; 
			break;

		case EXPAND_MODE_INDOME:
		case EXPAND_MODE_QUAD:
			newPositionX = newPositionX + (-x * INDOME_TOUCH_SCALE_FACTOR_X);
			newPositionY = newPositionY + y * INDOME_TOUCH_SCALE_FACTOR_Y;
			break;

		default:
			break;
		}

		final PointF rltPos = adjustExpModePos(mUnfoldMode, newPositionX, newPositionY);	
		updatePosition(rltPos.x, rltPos.y);

		queueEvent(new Runnable() {
			public void run() {
				// Reads the fields when the runnable runs, by which time they hold the clamped
				// position.
				mRenderer.setViewPosition(mAngleX, mAngleY);
			}
		});
		requestRender();
	}

	private AoExpanderRender.IRenderCallback mRenderCallback = 
		new AoExpanderRender.IRenderCallback()
	{
		// Runs on the GL thread on every resize, so orientation-dependent scales are recomputed.
		@Override
		public void onSurfaceChanged(int width, int height, Object config) {
			doOnSurfaceChanged();
		}

		@Override
		public void onSurfaceCreated(SurfaceTexture texture, Object egl, Object config) {
			// With a stream source each new frame triggers a render, because the view renders only
			// on request.
			mTexture = texture;
			if (mTexture != null)
				mTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

					@Override
					public void onFrameAvailable(SurfaceTexture surfaceTexture) {
						requestRender();
					}
				});

			// Needs a current GL context, which only exists here.
			int max[] = new int[1];
			GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, max, 0);
			mMaxTextureSize = max[0];

			// Position and library scale go back to the mode defaults; mCurScaleRatio is kept and
			// doOnSurfaceChanged rebuilds mScaleFactor from it.
			float[] defaultSetting = new float[3];
			getDefaultSetting(mUnfoldMode, defaultSetting);

			mAngleX = defaultSetting[0];
			mAngleY = defaultSetting[1];
			mScaleFactor = defaultSetting[2];

			doOnSurfaceChanged();
			// Set after the position update is posted, so that the bitmap methods accept input
			// only from this point.
			synchronized (mSurfaceCreatedDone) {
				mSurfaceCreatedDone = true;
			}

			if (mCallback != null)
				mCallback.onSurfaceCreated(mTexture, null, null);
		}

		@Override
		public void onDrawFrame(Object config) {
			// The re-clamp itself queues another setViewPosition and render, so the corrected
			// position shows one frame later.
			if( mNeedToCalPosition ) {
				toCalPosition();

				mNeedToCalPosition = false;
			}

			if (mCallback != null)
				mCallback.onDrawFrameEnd(config, null);
		}

		@Override
		public void onScreenshotTaken(Bitmap image) {
			if (mCallback != null)
				mCallback.onScreenshotTaken(image);
		}
	};

	public final void aoSetBGColor(int r, int g, int b, int a)
	{
		// Called directly on the calling thread.
		mRenderer.setBGColor(r, g, b, a);
	}

	public final void aoTakeScreenshot() 
	{
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.takeScreenshot();
			}
		});
	}

	public final void aoTakeScreenshot(int width, int height) {
		// Caps the longer side at the max texture size and keeps the aspect: with 4096, 8000 x
		// 4000 becomes 4096 x 2048 and 3000 x 6000 becomes 2048 x 4096; a square goes through the
		// height branch.
		int outputWidth = width;
		int outputHeight = height;
		if (height < width) {
			if (width > aoGetMaxTextureSize()) {
				Dbug.e(TAG, "aoTakeScreenshot outputWidth is bigger than max texture size");
				outputWidth = aoGetMaxTextureSize();
				outputHeight = (int) (outputWidth / ((float) width / height));
			}
		} else {
			if (height > aoGetMaxTextureSize()) {
				Dbug.e(TAG, "aoTakeScreenshot outputHeight is bigger than max texture size");
				outputHeight = aoGetMaxTextureSize();
				outputWidth = (int) (outputHeight / ((float) height / width));
			}
		}

		// Called directly, not queued; the render request makes the renderer take the capture.
		mRenderer.takeScreenshot(outputWidth, outputHeight);
		requestRender();
	}

	/**
	 * calibrate lenses
	 * @param pitch pitch angle in degree
	 * @param yaw yaw angle in degree
	 * @param roll roll angle in degree
	 * @param offsetX horizontal offset from center
	 * @param offsetY vertical offset from center
	 * @param radius radius scale, 0 means no scaling
	 */
	public final void aoSetLensCalib(final float pitch, final float yaw, final float roll, final float offsetX, final float offsetY, final float radius) {
		// Pitch and yaw are negated and converted to radians, offsets are halved and negated, and
		// the radius is inverted: radius 0.8 sends 1.25, offset 0.1 sends -0.05.
		if (mUnfoldMode == EXPAND_MODE_NONE)
			return;

		queueEvent(new Runnable() {
			public void run() {
				if (mRenderer != null) {
					float radiusScale = 1.0f;
					if (radius != 0.0f)
						radiusScale = 1.0f / radius;

					mRenderer.setLensCalib(toRadians(-pitch),
							toRadians(-yaw),
							toRadians(roll),
							-(offsetX / 2.0f),
							-(offsetY / 2.0f),
							radiusScale);
				}
			}
		});
		requestRender();
	}

	private float toRadians(float degree) {
		return (float) Math.toRadians(degree);
	}

	/**
	 * reset lens calibration
	 */
	public final void aoResetLensCalib() {
		// Front mode has no lens calibration, so the call does nothing there.
		if (mUnfoldMode == EXPAND_MODE_NONE)
			return;

		queueEvent(new Runnable() {
			public void run() {
				if (mRenderer != null) {
					mRenderer.resetLensCalib();
				}
			}
		});
		requestRender();
	}

	/**
	 * All renderer changes for a mode switch run in one GL-thread event, so no frame sees a
	 * half-switched state.
	 */
	private void glDoChangeMode(final int expMode, final int vrExpMode, final boolean bInversed,
			final float angleX, final float angleY, final float scale) {
		queueEvent(new Runnable() {
			public void run() {
				if (mRenderer == null) {
					throw new RuntimeException("glDoChangeMode unkown flow !!!");
				}

				// The VR type is set before the unfold mode; only EQRECT and DUALGLOBAL use it.
				if (expMode == EXPAND_MODE_DUALGLOBAL || expMode == EXPAND_MODE_EQRECT) {
					mRenderer.setEqRectType(vrExpMode);
				}
				mRenderer.setUnfoldMode(expMode);

				// Front mode takes the aspect instead of the flip flag.
				if (expMode != EXPAND_MODE_NONE) {
					mRenderer.setRoundInversed(bInversed);
				} else {
					mRenderer.setFrontModeAspect(mAspectRatio);
				}
				mRenderer.setScale(scale);

				// Clamped after setUnfoldMode and setScale, so the limits are those of the new
				// mode.
				PointF rltPos = adjustExpModePos(expMode, angleX, angleY);
				updatePosition(rltPos.x, rltPos.y);
				mRenderer.setViewPosition(rltPos.x, rltPos.y);
			}
		});
		requestRender();
	}

	//********************************************************************************************
	//                                Init Render:
	//********************************************************************************************

	private void init(Context context, int unfoldMode, IExpanderViewCallback callback, boolean isTextureSrc2D) {
		// Context version and EGL config must be set before setRenderer, since GLSurfaceView fixes
		// them when the renderer is attached.
		setEGLContextClientVersion(2);

		mCallback = callback;
		mContext = context;
		// The constructor argument is an image type. mIsEqRectType is still false here, so types 9
		// to 12 map to DUALGLOBAL.
		mUnfoldMode = convertUnfoldMode(unfoldMode);
		mAngleX = 0f;
		mAngleY = 0f;
		mFrontImgInfo = new FrontImgInfo();
		mSurfaceCreatedDone = false;

		// RGBA 8 bits each, 16-bit depth, 8-bit stencil.
		setEGLConfigChooser(8, 8, 8, 8, 16, 8);

		// The bitmap methods require the 2D renderer; the other renderer draws a SurfaceTexture
		// stream.
		if (isTextureSrc2D) {
			mRenderer = new AoTexture2DRender(GL_VERSION, mUnfoldMode, mRenderCallback);
		} else {
			mRenderer = new AoTextureOESRender(GL_VERSION, mUnfoldMode, mRenderCallback);
		}

		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public float getXPosition() {
		return mAngleX;
	}

	public float getYPosition() {
		return mAngleY;
	}

	public final void UpdateXYPosition(final float newXPosition, final float newYPosition) {

		// Stores and sends the given point on the GL thread without clamping.
		queueEvent(new Runnable() {
			@Override public void run() {
				updatePosition(newXPosition, newYPosition);
				mRenderer.setViewPosition(newXPosition, newYPosition);
			}
		});

		requestRender();
	}

	//====================================================
	//                     private part
	//====================================================

	private float toCheckScaleRatioBound(float newScaleFactor) {

		// Dome in portrait divides the default scale by the given value and snaps to 1 above
		// DEFAULT_DOME_SCALE or to mMaxScaleRatio below DEFAULT_DOME_SCALE / mMaxScaleRatio; front
		// clamps to the FrontImgInfo bounds; other modes return the value unchanged.
		float defaultSetting[] = new float[3];
		getDefaultSetting(mUnfoldMode, defaultSetting);

		switch(mUnfoldMode) {
			case EXPAND_MODE_DOME:
				float defaultScaleFactor = defaultSetting[2];
				float newValue = defaultScaleFactor / newScaleFactor;

				// portrait only
				if( mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
					if( newValue > DEFAULT_DOME_SCALE ) {
						newScaleFactor = 1.0f;
					} else if( newValue < (DEFAULT_DOME_SCALE / mMaxScaleRatio) ) {
						newScaleFactor = mMaxScaleRatio;
					}
				}
				break;

			case EXPAND_MODE_NONE: // front
				
				if(newScaleFactor < mFrontImgInfo.glMinScale) {
					newScaleFactor = mFrontImgInfo.glMinScale;
				} else if(newScaleFactor > mFrontImgInfo.glMaxScale) {
					newScaleFactor = mFrontImgInfo.glMaxScale;
				}

				break;

			default:
				break;
		}

		return newScaleFactor;
	}

	// scaleRatio 是目前縮放倍數
	private float toCalExpanderLibScaleValue(float scaleRatio) {

		// Dome, indome and quad shrink their value as zoom grows (quad at ratio 2 gives 120 / 2 =
		// 60); other modes multiply (panel at ratio 2 gives 2).
		float[] defaultSetting = new float[3];
		getDefaultSetting(mUnfoldMode, defaultSetting);

		float newScaleFactor = scaleRatio;
		switch(mUnfoldMode) {
		case EXPAND_MODE_DOME:
		case EXPAND_MODE_INDOME:
		case EXPAND_MODE_QUAD:
			newScaleFactor = defaultSetting[2] / scaleRatio;
			break;

		default:
			newScaleFactor = defaultSetting[2] * scaleRatio;
			break;
		}

		return newScaleFactor;
	}

	private void getDefaultSetting(int unfoldMode, float outputDefaultSetting[]) {
		// The array needs at least 3 slots: angle X, angle Y, library scale. PANEL_OLD and unknown
		// modes throw.
		if(outputDefaultSetting == null || outputDefaultSetting.length < 3)
			throw new  RuntimeException("getDefaultSetting >> output array error !!!");

		// Dome, ring and indome read the orientation at each call, so the same ratio can map to a
		// different library scale after rotation.
		switch(unfoldMode) {
		case EXPAND_MODE_DOME:
			outputDefaultSetting[0] = DEFAULT_DOME_ANGLEX;
			outputDefaultSetting[1] = DEFAULT_DOME_ANGLEY;

			if( mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
				outputDefaultSetting[2] = DEFAULT_DOME_SCALE;
			else
				outputDefaultSetting[2] = DEFAULT_DOME_SCALE_LANDSCAPE;
			break;

		case EXPAND_MODE_RING:
			outputDefaultSetting[0] = DEFAULT_RING_ANGLEX;
			outputDefaultSetting[1] = DEFAULT_RING_ANGLEY;

			if( mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
				outputDefaultSetting[2] = DEFAULT_RING_SCALE;
			else
				outputDefaultSetting[2] = DEFAULT_RING_SCALE_LANDSCAPE;

			break;

		case EXPAND_MODE_PANEL:
			outputDefaultSetting[0] = DEFAULT_PANEL_ANGLEX;
			outputDefaultSetting[1] = DEFAULT_PANEL_ANGLEY;
			outputDefaultSetting[2] = DEFAULT_PANEL_SCALE;
			break;

		case EXPAND_MODE_PANORAMA:
			outputDefaultSetting[0] = DEFAULT_DUALGLOBAL_ANGLE_X;
			outputDefaultSetting[1] = DEFAULT_DUALGLOBAL_ANGLE_Y;
			outputDefaultSetting[2] = DEFAULT_DUALGLOBAL_SCALE;
			break;

		case EXPAND_MODE_INDOME:
			outputDefaultSetting[0] = DEFAULT_INDOME_ANGLEX;
			outputDefaultSetting[1] = DEFAULT_INDOME_ANGLEY;

			if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
				outputDefaultSetting[2] = DEFAULT_INDOME_SCALE;
			else
				outputDefaultSetting[2] = DEFAULT_INDOME_SCALE_LANDSCAPE;
			break;

		case EXPAND_MODE_NONE: // front
			outputDefaultSetting[0] = DEFAULT_FRONT_ANGLEX;
			outputDefaultSetting[1] = DEFAULT_FRONT_ANGLEY;
			outputDefaultSetting[2] = DEFAULT_FRONT_SCALE;
			break;

		case EXPAND_MODE_QUAD:
			outputDefaultSetting[0] = DEFAULT_QUAD_ANGLEX;
			outputDefaultSetting[1] = DEFAULT_QUAD_ANGLEY;
			outputDefaultSetting[2] = DEFAULT_QUAD_SCALE;
			break;

		case EXPAND_MODE_HALFEQRECT:
		case EXPAND_MODE_HALFEQRECT2:
			outputDefaultSetting[0] = 0f;
			outputDefaultSetting[1] = 0f;
			outputDefaultSetting[2] = 1f;
			break;

		case EXPAND_MODE_EQRECT: // equirectangular in dome
			outputDefaultSetting[0] = DEFAULT_ERINDOME_ANGLE_X;
			outputDefaultSetting[1] = DEFAULT_ERINDOME_ANGLE_Y;
			outputDefaultSetting[2] = DEFAULT_ERINDOME_SCALE;
			break;

		case EXPAND_MODE_DUALGLOBAL:
			outputDefaultSetting[0] = 0f;
			outputDefaultSetting[1] = 0f;
			outputDefaultSetting[2] = 1f;
			break;				

		default:
			throw new  RuntimeException("aoSetImageType >> unkown unfoldMode : " + unfoldMode);
		}
	}

	private void doOnSurfaceChanged()
	{
		// Recomputes the library scale for the current orientation: dome at ratio 2 gives 22.5 in
		// portrait and 13.5 in landscape.
		if( mUnfoldMode == EXPAND_MODE_NONE )
			calculateFrontImgScale();

		mScaleFactor = toCalExpanderLibScaleValue(mCurScaleRatio);
		queueEvent(new Runnable() {
			public void run() {
				if (mRenderer != null) {

					// Indome and quad set the scale before clamping so that the limits reflect it;
					// the scale is sent again afterwards for every mode.
					if( mUnfoldMode == EXPAND_MODE_INDOME ||
						mUnfoldMode == EXPAND_MODE_QUAD ) {
						mRenderer.setScale(mScaleFactor);
					}

					PointF rltPos = adjustExpModePos(mUnfoldMode, mAngleX, mAngleY);
					updatePosition(rltPos.x, rltPos.y);

					mRenderer.setViewPosition(rltPos.x, rltPos.y);
					mRenderer.setScale(mScaleFactor);
				} else {
					throw new RuntimeException("doOnSurfaceChanged unkown flow !!!");
				}

			}
		});
		requestRender();
	}

	// clamp position into the renderer's limits
	private PointF adjustExpModePos(int unfoldMode, float newAngleX, float newAngleY) {
		// Reads the renderer limits on each call and returns a new point without storing it; panel
		// and panorama wrap X (limits [-1, 1], X 1.2 becomes -1), other modes clamp (1.2 becomes
		// 1), and Y is always clamped.
		PointF rltPos = new PointF(0, 0);

		// panel and panorama modes wrap around horizontally
		boolean isInverseRound = (unfoldMode == EXPAND_MODE_PANEL || unfoldMode == EXPAND_MODE_PANORAMA);

		IAofExpander.LimitPos xLimit = new IAofExpander.LimitPos();
		IAofExpander.LimitPos yLimit = new IAofExpander.LimitPos();

		mRenderer.getLimitedPos(xLimit, yLimit);
		float newPositionX = newAngleX;

		if( newAngleX < xLimit.min ) {
			newPositionX = (isInverseRound) ? xLimit.max: xLimit.min;
		} else if( newAngleX > xLimit.max ) {
			newPositionX = (isInverseRound) ? xLimit.min: xLimit.max;
		}

		if( newAngleY < yLimit.min ) {
			newAngleY = yLimit.min;
		} else if( newAngleY > yLimit.max ) {
			newAngleY = yLimit.max;
		}

		rltPos.x = newPositionX;
		rltPos.y = newAngleY;

		return rltPos;
	}

	// Must thread safety
	private synchronized void updatePosition(float newAngleX, float newAngleY) {
		// Both angles are written under the object lock because the UI thread and the GL thread
		// both call this.
		mAngleX = newAngleX;
		mAngleY = newAngleY;
	}

	private int convertVRExpanderMode(int imgType)
	{
		// Only called when the mode is EQRECT or DUALGLOBAL, which convertUnfoldMode returns only
		// for types 9 to 12.
		switch(imgType)
		{
		case 9:
			return SPHERE_TYPE_EQRECT;

		case 10:
			return SPHERE_TYPE_FISHEYE;

		case 11:
			return SPHERE_TYPE_LITTLEPLANET;

		case 12:
			return SPHERE_TYPE_INDOME;

		default:
			throw new RuntimeException("setImageType >> unknown VR unfoldMode : " + imgType);
		}
	}

	// maps image type to renderer unfold mode
	private int convertUnfoldMode(int imgType)
	{
		// Any type outside 0 to 12 throws; 9 to 12 follow mIsEqRectType at the moment of the call.
		switch(imgType)
		{
		case 0:
			return EXPAND_MODE_NONE;

		case 1:
			return EXPAND_MODE_PANEL;

		case 2:
			return EXPAND_MODE_RING;

		case 3:
			return EXPAND_MODE_DOME;

		case 4:
			return EXPAND_MODE_PANORAMA;

		case 5:
			return EXPAND_MODE_INDOME;

		case 6:
			return EXPAND_MODE_QUAD;

		case 7:
			return EXPAND_MODE_HALFEQRECT;

		case 8:
			return EXPAND_MODE_HALFEQRECT2;

		case 9:
		case 10:
		case 11:
		case 12:
			return mIsEqRectType ? EXPAND_MODE_EQRECT : EXPAND_MODE_DUALGLOBAL;

		default:
			throw new RuntimeException("setImageType >> unkown unfoldMode : " + imgType);
		}
	}

	private void calculateFrontImgScale()
	{
		// The min stays 1, the max equals the zoom limit, and the raw-size point is half the max:
		// limit 4 gives raw 2, limit 1 gives 0.5.
		mFrontImgInfo.glMinScale = 1f;
		mFrontImgInfo.glMaxScale = 1.0f * mMaxScaleRatio;
		mFrontImgInfo.glRawImgScale = mFrontImgInfo.glMaxScale / 2f;
	}

	private void toCalPosition()
	{
		// Runs on the GL thread from onDrawFrame; the renderer update is queued and applies at the
		// next event pass.
		final PointF rltPos = adjustExpModePos(mUnfoldMode, mAngleX, mAngleY);
		updatePosition(rltPos.x, rltPos.y);
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.setViewPosition(rltPos.x, rltPos.y);
			}
		});
		requestRender();
	}
}
