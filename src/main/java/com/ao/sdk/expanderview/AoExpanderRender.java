package com.ao.sdk.expanderview;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.ao.sdk.Dbug;
import com.obletix.AofExpander;
import com.obletix.IAofExpander;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of AoExpanderView. GLSurfaceView runs queued events before the surface and the GL
 * context exist, so every setter goes to an AofExpander that keeps the settings and applies them
 * to the expander it creates in onSurfaceCreated (and to each one after a mode change).
 * Subclasses choose the texture source.
 */
abstract class AoExpanderRender implements GLSurfaceView.Renderer {
	private static final String TAG = "AoExpanderRender";

	interface IRenderCallback {
		void onSurfaceChanged(int width, int height, Object config);

		void onSurfaceCreated(SurfaceTexture texture, Object egl, Object config);

		void onDrawFrame(Object config);

		void onScreenshotTaken(Bitmap image);
	}

	protected final AofExpander mExpander;
	private final IRenderCallback mCallback;
	private volatile boolean mSkipDrawFrame = false;
	private int mViewMode = IAofExpander.VIEWMODE_VERTICAL;
	private boolean mRoundInversed = false;
	private int mWidth = 0;
	private int mHeight = 0;
	/** A size asked for from the UI thread, applied on the GL thread at the next frame. */
	private int[] mPendingViewSize = null;
	/** A screenshot size still to be taken at the next frame; 0 x 0 means the view's size. */
	private int[] mPendingScreenshot = null;
	private boolean mSurfaceCreated = false;

	AoExpanderRender(int glVersion, int unfoldMode, IRenderCallback callback, int shaderType) {
		mCallback = callback;
		mExpander = new AofExpander(glVersion, shaderType, unfoldMode);
	}

	/** Called on the GL thread after the texture is made; the OES renderer keeps its SurfaceTexture. */
	protected void onTextureCreated(SurfaceTexture texture) {
	}

	/** Called on the GL thread before each draw. */
	protected void onBeforeDraw() {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		SurfaceTexture texture = mExpander.initialize(gl, mWidth, mHeight);
		synchronized (this) {
			mSurfaceCreated = true;
		}
		onTextureCreated(texture);
		if (mCallback != null) mCallback.onSurfaceCreated(texture, gl, config);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		synchronized (this) {
			mWidth = width;
			mHeight = height;
		}
		mExpander.changeSize(gl, width, height);
		if (mCallback != null) mCallback.onSurfaceChanged(width, height, gl);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		int[] size;
		int[] shot;
		synchronized (this) {
			size = mPendingViewSize;
			mPendingViewSize = null;
			shot = mPendingScreenshot;
			mPendingScreenshot = null;
			if (shot != null && shot[0] == 0) {
				// asked for at the view's own size before the surface had one
				shot = new int[] { mWidth, mHeight };
			}
		}
		if (size != null) {
			mExpander.changeSize(gl, size[0], size[1]);
		}
		onBeforeDraw();
		if (!mSkipDrawFrame) {
			mExpander.drawFrame(gl);
		}
		if (shot != null) {
			capture(shot[0], shot[1]);
		}
		if (mCallback != null) mCallback.onDrawFrame(gl);
	}

	private void capture(int width, int height) {
		Bitmap image = mExpander.drawFrame(width, height);
		if (image == null) {
			Dbug.e(TAG, "screenshot isn't supported by this expander");
			return;
		}
		if (mCallback != null) mCallback.onScreenshotTaken(image);
	}

	/** On the GL thread: takes the view at its own size now, or at the first frame if no surface yet. */
	void takeScreenshot() {
		int w;
		int h;
		synchronized (this) {
			if (!mSurfaceCreated || mWidth == 0 || mHeight == 0) {
				mPendingScreenshot = new int[] { 0, 0 };
				return;
			}
			w = mWidth;
			h = mHeight;
		}
		capture(w, h);
	}

	/** From any thread: taken at the next frame, at the given size. */
	synchronized void takeScreenshot(int width, int height) {
		mPendingScreenshot = new int[] { width, height };
	}

	/** From any thread: the new size reaches the expander at the next frame. */
	synchronized void changeViewSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		mPendingViewSize = new int[] { width, height };
	}

	void setSkipDrawFrame(boolean skip) {
		mSkipDrawFrame = skip;
	}

	boolean isSkipDrawFrame() {
		return mSkipDrawFrame;
	}

	void toBindMainTexture() {
		mExpander.bindMainTexture();
	}

	void setUnfoldMode(int mode) {
		mExpander.setExpMode(mode);
	}

	void setEqRectType(int type) {
		mExpander.setEqRectType(type);
	}

	void setFrontModeAspect(float aspect) {
		mExpander.setFrontModeAspect(aspect);
	}

	void setRotation(int rotation) {
		mExpander.setRotate(rotation);
	}

	void setScale(float scale) {
		mExpander.setScale(scale);
	}

	void setViewPosition(float x, float y) {
		mExpander.setViewPosition(x, y);
	}

	void setViewMode(int viewMode) {
		mViewMode = viewMode;
		applyViewMode();
	}

	/** An inversed (upside-down) image swaps the view mode's inverse part: 0<->2, 1<->3. */
	void setRoundInversed(boolean inversed) {
		mRoundInversed = inversed;
		applyViewMode();
	}

	private void applyViewMode() {
		mExpander.setViewMode(mRoundInversed ? (mViewMode ^ 2) : mViewMode);
	}

	void setEisMargin(float depression, float margin) {
		mExpander.setEisMargin(depression, margin);
	}

	void setBGColor(int r, int g, int b, int a) {
		mExpander.setBGColor(a, r, g, b);
	}

	void setLensCalib(float pitch, float yaw, float roll, float offsetX, float offsetY, float radius) {
		mExpander.setLensCalib(pitch, yaw, roll, offsetX, offsetY, radius);
	}

	void resetLensCalib() {
		mExpander.resetLensCalib();
	}

	/** The current expander's position ranges; left unbounded before the expander exists. */
	void getLimitedPos(IAofExpander.LimitPos xLimit, IAofExpander.LimitPos yLimit) {
		mExpander.getLimitedPosition(xLimit, yLimit);
	}
}
