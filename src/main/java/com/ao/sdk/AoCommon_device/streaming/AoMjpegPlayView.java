package com.ao.sdk.AoCommon_device.streaming;

import com.ao.sdk.utility.streaming.AoMJpegPlayer;

/** The Pana camera's live-view player: the MJPEG player in Pana mode, with no view callback: its frames are read with getFrame. */
public class AoMjpegPlayView extends AoMJpegPlayer {
    public AoMjpegPlayView() {
        super(null, 1);
    }
}
