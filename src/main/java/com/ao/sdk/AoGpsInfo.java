package com.ao.sdk;

/** A position to tag a capture with; -1 marks a value as unknown. */
public class AoGpsInfo {
    private double mLongitude;
    private double mLatitude;
    private double mAltitude;

    public AoGpsInfo(double longitude, double latitude, double altitude) {
        mLongitude = longitude;
        mLatitude = latitude;
        mAltitude = altitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getAltitude() {
        return mAltitude;
    }
}
