/*
 * Pinch-zoom handler that scales an AoExpanderView relative to its current zoom; if the view is
 * null, onScale reports the event as unhandled.
 */
package com.mellezo.samplecode;

import android.view.ScaleGestureDetector;

import com.ao.sdk.expanderview.AoExpanderView;

public class PlayerOnScaleGestureListener
        extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    protected AoExpanderView mDisplayView;

    PlayerOnScaleGestureListener(AoExpanderView displayView) {
        mDisplayView = displayView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (mDisplayView == null) {
            return false;
        }

        float factor = detector.getScaleFactor();
        // getScaleFactor is the change since the last event, so it is multiplied into the current
        // scale: a current scale of 2.0 and a step of 1.1 give aoZoomTo(2.2).
        factor = mDisplayView.aoGetCurrentScaleFactor() * factor;

        mDisplayView.aoZoomTo(factor);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

}
