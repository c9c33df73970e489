/*
 * Mutable EXIF summary: each setter stores its value as given and each getter returns it, with no
 * conversion. The model name stays null until set, and the numeric fields start at zero.
 */
package com.ao.sdk;

/** The EXIF summary aoDeviceGetExif gives for a JPEG stream. */
public class AoExifInfo {
    private int mDuration;
    private int mUnfoldModeType;
    /**
     * The EIS values are shorts, so a caller holding an int must narrow it before calling the
     * setters.
     */
    private short mEISDepression;
    private short mEISMargin;
    private String mModelName;

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setUnfoldModeType(int type) {
        mUnfoldModeType = type;
    }

    public void setEISDepression(short value) {
        mEISDepression = value;
    }

    public void setEISMargin(short value) {
        mEISMargin = value;
    }

    public void setModelName(String name) {
        mModelName = name;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getUnfoldModeType() {
        return mUnfoldModeType;
    }

    public short getEISDepression() {
        return mEISDepression;
    }

    public short getEISMargin() {
        return mEISMargin;
    }

    public String getModelName() {
        return mModelName;
    }
}
