/*
 * Stand-in for libvlc's VLCEvent (org.videolan.android:libvlc-all 3.1.12), on the test class path
 * only: libvlc's player needs Android's native libraries, which the JVM under Robolectric can't
 * load. See MediaPlayer.
 */
package org.videolan.libvlc;

public abstract class VLCEvent {
    public final int type;

    VLCEvent(int type) {
        this.type = type;
    }

    public interface Listener<T extends VLCEvent> {
        void onEvent(T event);
    }
}
