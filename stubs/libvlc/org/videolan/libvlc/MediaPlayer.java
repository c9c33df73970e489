/*
 * Stand-in for libvlc's MediaPlayer (org.videolan.android:libvlc-all 3.1.12), on the test class
 * path only (test-classes come before classes, so it takes the real one's place under
 * Robolectric): libvlc's player runs in Android native libraries that the JVM can't load. This one
 * keeps the player's state instead of decoding: the media, playing or not, the time on the host's
 * clock (SystemClock, which Robolectric's looper drives), the length read from the file, the
 * position as a fraction of it, and the events Playing, Paused, Stopped and EndReached, posted to
 * the listener on the main looper as libvlc does.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;

public class MediaPlayer {
    public static class Event extends VLCEvent {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;

        protected Event(int type) {
            super(type);
        }
    }

    public interface EventListener extends VLCEvent.Listener<MediaPlayer.Event> {
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VOut mVout = new VOut();
    private EventListener mListener;
    private Media mMedia;
    /** True from play() until stop() or the end: libvlc seeks only then. */
    private boolean mStarted;
    private boolean mPlaying;
    /** Time in ms when last started, paused or moved. */
    private long mTime;
    private long mSince;
    private int mVolume = 100;

    private final Runnable mEnd = new Runnable() {
        public void run() {
            mTime = getLength();
            mPlaying = false;
            mStarted = false;
            send(Event.EndReached);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public synchronized void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setMedia(Media media) {
        halt();
        mMedia = media;
    }

    public synchronized Media getMedia() {
        return mMedia;
    }

    public void play() {
        if (mMedia == null || mPlaying)
            return;
        if (!mStarted)
            mTime = 0;
        mStarted = true;
        mPlaying = true;
        mSince = SystemClock.uptimeMillis();
        scheduleEnd();
        send(Event.Playing);
    }

    public void pause() {
        if (!mPlaying)
            return;
        mTime = getTime();
        mPlaying = false;
        mHandler.removeCallbacks(mEnd);
        send(Event.Paused);
    }

    public void stop() {
        if (mMedia == null)
            return;
        halt();
        send(Event.Stopped);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getLength() {
        return mMedia == null ? -1 : mMedia.getDuration();
    }

    public long getTime() {
        if (!mPlaying)
            return mTime;
        return Math.min(mTime + SystemClock.uptimeMillis() - mSince, Math.max(getLength(), 0));
    }

    public float getPosition() {
        long length = getLength();
        return length > 0 ? (float) getTime() / length : 0f;
    }

    /** A fraction of the length, 0..1; ignored while nothing is started, as in libvlc. */
    public void setPosition(float position) {
        if (!mStarted || getLength() <= 0)
            return;
        mTime = (long) (Math.max(0f, Math.min(1f, position)) * getLength());
        mSince = SystemClock.uptimeMillis();
        if (mPlaying)
            scheduleEnd();
    }

    public int setVolume(int volume) {
        mVolume = volume;
        return 0;
    }

    public void release() {
        halt();
        mListener = null;
        mMedia = null;
    }

    private void halt() {
        mHandler.removeCallbacks(mEnd);
        mPlaying = false;
        mStarted = false;
        mTime = 0;
    }

    private void scheduleEnd() {
        mHandler.removeCallbacks(mEnd);
        if (getLength() > 0)
            mHandler.postDelayed(mEnd, Math.max(getLength() - mTime, 0));
    }

    private void send(int type) {
        final Event event = new Event(type);
        mHandler.post(new Runnable() {
            public void run() {
                EventListener listener = mListener;
                if (listener != null)
                    listener.onEvent(event);
            }
        });
    }

    /** The video output: the view it draws into, the window size, and its callbacks. */
    private class VOut implements IVLCVout {
        private SurfaceView mView;
        private boolean mAttached;
        private int mWidth;
        private int mHeight;
        private final ArrayList<Callback> mCallbacks = new ArrayList<Callback>();

        public void setVideoView(SurfaceView videoSurfaceView) {
            mView = videoSurfaceView;
        }

        public void attachViews() {
            if (mView == null)
                throw new IllegalStateException("no surface is set");
            mAttached = true;
            for (Callback callback : new ArrayList<Callback>(mCallbacks))
                callback.onSurfacesCreated(this);
        }

        public void detachViews() {
            if (!mAttached)
                return;
            mAttached = false;
            for (Callback callback : new ArrayList<Callback>(mCallbacks))
                callback.onSurfacesDestroyed(this);
        }

        public void addCallback(Callback callback) {
            if (!mCallbacks.contains(callback))
                mCallbacks.add(callback);
        }

        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        public void setWindowSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }
}
