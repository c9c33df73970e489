/*
 * Stand-in for libvlc's VLCUtil (org.videolan.android:libvlc-all 3.1.12), on the test class path
 * only: the thumbnail is the media file's frame at half its length, taken through the host's
 * MediaMetadataRetriever instead of libvlc's native thumbnailer.
 */
package org.videolan.libvlc.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.videolan.libvlc.Media;

import java.nio.ByteBuffer;

public class VLCUtil {
    /** RGBA bytes of a width x height picture, or null when there is no frame. */
    public static byte[] getThumbnail(Media media, int width, int height) {
        MediaMetadataRetriever retriever = Media.open(media.getUri());
        Bitmap frame = retriever.getFrameAtTime(Math.max(media.getDuration(), 0) / 2 * 1000);
        Media.close(retriever);
        if (frame == null)
            return null;
        Bitmap scaled = Bitmap.createScaledBitmap(frame.copy(Bitmap.Config.ARGB_8888, false), width, height, true);
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        scaled.copyPixelsToBuffer(buffer);
        return buffer.array();
    }
}
