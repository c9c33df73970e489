package com.mellezo.samplecode;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/** The photo viewer's zoomable image (issue 6 completes it). */
public class TouchImageView extends androidx.appcompat.widget.AppCompatImageView {
    float saveScale = 1f;
    float maxScale = 3f;
    PhotoViewerActivity parentActivity;

    public TouchImageView(Context context, PhotoViewerActivity activity) {
        super(context);
        parentActivity = activity;
    }

    public void setMaxZoom(float x) {
        maxScale = x;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
