package com.ao.sdk.utility.streaming;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ao.sdk.Dbug;
import com.ao.sdk.expanderview.AoExpanderView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Plays a camera's MJPEG live view (mode 1 Pana, 2 DV139): reads the HTTP stream at the URL of
 * aoDeviceGetLiveViewUrl, cuts out each JPEG (from FFD8 to FFD9, so multipart and bare streams
 * both work) and decodes it. Each frame goes to the callback's onScreenshotTaken, where the
 * caller draws it with AoExpanderView.aoToDrawRawImage; without a callback the last frame is
 * kept for getFrame.
 */
public class AoMJpegPlayer {
    private final String TAG = "AoMJpegPlayer";
    private final AoExpanderView.IExpanderViewCallback mCallback;
    private final int mMode;
    private volatile boolean mPlaying = false;
    private volatile Bitmap mFrame = null;
    private Thread mThread = null;

    public AoMJpegPlayer(AoExpanderView.IExpanderViewCallback callback, int mode) {
        mCallback = callback;
        mMode = mode;
    }

    /** Starts reading url on its own thread. */
    public void start(final String url) {
        stop();
        mPlaying = true;
        mThread = new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    int prev = -1, b;
                    boolean inFrame = false;
                    while (mPlaying && (b = in.read()) != -1) {
                        if (!inFrame && prev == 0xFF && b == 0xD8) {
                            inFrame = true;
                            jpeg.reset();
                            jpeg.write(0xFF);
                        }
                        if (inFrame) {
                            jpeg.write(b);
                            if (prev == 0xFF && b == 0xD9) {
                                inFrame = false;
                                byte[] data = jpeg.toByteArray();
                                Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
                                if (frame != null) {
                                    mFrame = frame;
                                    if (mCallback != null) mCallback.onScreenshotTaken(frame);
                                }
                            }
                        }
                        prev = b;
                    }
                    in.close();
                } catch (IOException e) {
                    Dbug.e(TAG, "live view mode " + mMode + " ended: " + e);
                }
                mPlaying = false;
            }
        };
        mThread.start();
    }

    public void stop() {
        mPlaying = false;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    /** The last frame decoded, or null before the first. */
    public Bitmap getFrame() {
        return mFrame;
    }
}
