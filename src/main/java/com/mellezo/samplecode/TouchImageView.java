/*
 * Keeps one Matrix as the image's whole transform. fitImage resets it to fit and centre at zoom 1,
 * pinches scale it about the gesture's focus, one-finger drags translate it, and keepInside
 * corrects the translation after each change. saveScale tracks the zoom relative to the fitted
 * size, so a pan happens only above 1. A pinch that ends at 1 snaps back to the fitted view.
 */
package com.mellezo.samplecode;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The photo viewer's image: fitted into the view, zoomed by pinching (1 up to the maximum zoom)
 * and panned by dragging while zoomed. saveScale is the zoom, exactly 1 when not zoomed.
 */
public class TouchImageView extends androidx.appcompat.widget.AppCompatImageView implements View.OnTouchListener {
    float saveScale = 1f;
    float maxScale = 3f;
    ThrillpicActivity parentActivity;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();
    /**
     * True only while a single finger is down; a second finger ends the drag until the next touch
     * down.
     */
    private boolean dragging = false;

    public TouchImageView(Context context, ThrillpicActivity activity) {
        super(context);
        parentActivity = activity;
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom is clamped to 1..maxScale, and the matrix is scaled by the ratio of new
                // to old zoom: at saveScale 2.5 a factor of 1.5 gives 3.75, clamped to 3, so the
                // matrix scales by 1.2.
                float scale = Math.max(1f, Math.min(maxScale, saveScale * detector.getScaleFactor()));
                float factor = scale / saveScale;
                saveScale = scale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // At exactly 1 the matrix is rebuilt by fitImage, which undoes any pan made while
                // zoomed.
                if (saveScale == 1f) {
                    fitImage();
                } else {
                    keepInside();
                }
                return true;
            }
        });
        setOnTouchListener(this);
    }

    public void setMaxZoom(float maxZoom) {
        maxScale = maxZoom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size voids the old transform, so the zoom goes back to 1.
        saveScale = 1f;
        fitImage();
    }

    /** Fits the whole image into the view, centred, at zoom 1. */
    private void fitImage() {
        Drawable d = getDrawable();
        // Without a drawable, a laid-out size or an intrinsic size there is nothing to fit, and
        // the matrix is left as it is.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        // The smaller ratio makes the whole image fit: a 4000x3000 image in a 1080x1920 view
        // scales by 0.27 to 1080x810, leaving 555 px above and below.
        float scale = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - scale * d.getIntrinsicWidth()) / 2, (getHeight() - scale * d.getIntrinsicHeight()) / 2);
        setImageMatrix(matrix);
    }

    /** Moves the zoomed image so that it covers the view where it can, or stays centred where it can't. */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) return;
        float[] m = new float[9];
        matrix.getValues(m);
        float w = d.getIntrinsicWidth() * m[Matrix.MSCALE_X];
        float h = d.getIntrinsicHeight() * m[Matrix.MSCALE_Y];
        matrix.postTranslate(fix(m[Matrix.MTRANS_X], getWidth(), w), fix(m[Matrix.MTRANS_Y], getHeight(), h));
        setImageMatrix(matrix);
    }

    /**
     * Returns the extra shift along one axis. Content smaller than the view is centred: 600 in
     * 1000 at 100 gives +100, moving it to 200. Larger content is pulled so that no gap shows:
     * 1500 in 1000 at 50 gives -50, and at -700 it gives +200, moving it to -500.
     */
    private static float fix(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) return (viewSize - contentSize) / 2 - trans;
        if (trans > 0) return -trans;
        if (trans < viewSize - contentSize) return viewSize - contentSize - trans;
        return 0;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // The scale detector sees every event first, so pinches work alongside the drag handling
        // below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                dragging = true;
                if (parentActivity != null) parentActivity.touchImageTouched();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only when zoomed and not in the middle of a pinch keeps a pinch's moving
                // fingers from also dragging the image.
                if (dragging && !scaleDetector.isInProgress() && saveScale > 1f) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInside();
                }
                // last is updated on every move, even when not dragging, so the next drag step
                // starts from the current point.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }
}
