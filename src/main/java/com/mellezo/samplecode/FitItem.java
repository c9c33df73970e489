package com.mellezo.samplecode;

import java.io.Serializable;

/**
 * Saved inside FitData's serialized HashMap, so changing fields affects reading files saved
 * earlier.
 */
public class FitItem implements Serializable {

    int secs = 0;
    float altitude = 0;
    float speed = 0;

    public FitItem(int secsIn, float altitude, float speed) {
        this.secs = secsIn;
        this.altitude = altitude;
        this.speed = speed;

    }
    public int getKey() {
        return  makeKey(secs);
    }

    static public int makeKey(int secs) {
        return secs;
    }

    /**
     * Only the video's current second forms the key. The video's and the data's lengths are
     * ignored.
     */
    static public int makeKeyFromVideo(int videoSecs, int dataSecs, int currentSecs) {
        return makeKey(currentSecs);
    }
}
