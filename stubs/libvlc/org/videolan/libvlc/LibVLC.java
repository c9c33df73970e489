/*
 * Stand-in for libvlc's LibVLC (org.videolan.android:libvlc-all 3.1.12), on the test class path
 * only: the real constructor loads libvlc's Android native libraries and ends the JVM when they
 * are missing. Here it is the handle that players and media are made from.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {
    final Context mAppContext;

    public LibVLC(Context context, ArrayList<String> options) {
        mAppContext = context.getApplicationContext();
    }

    public void release() {
    }
}
