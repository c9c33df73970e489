/*
 * Stand-in for libvlc's Media (org.videolan.android:libvlc-all 3.1.12), on the test class path
 * only: a media location whose length is read from the file through the host's
 * MediaMetadataRetriever instead of libvlc's native demuxers.
 */
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;

public class Media {
    private final Uri mUri;
    private final long mLength;

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
        MediaMetadataRetriever retriever = open(uri);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        close(retriever);
        mLength = duration == null ? -1 : Long.parseLong(duration);
    }

    public Uri getUri() {
        return mUri;
    }

    /** Length in ms, -1 when the host can't tell. */
    public long getDuration() {
        return mLength;
    }

    /** The player keeps its own reference to the media it was given, so nothing is freed here. */
    public void release() {
    }

    /** The host's retriever on the media's file or URL. */
    public static MediaMetadataRetriever open(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if ("file".equals(uri.getScheme()))
            retriever.setDataSource(uri.getPath());
        else
            retriever.setDataSource(uri.toString(), new HashMap<String, String>());
        return retriever;
    }

    public static void close(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
