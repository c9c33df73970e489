/*
 * Snapshot of the camera's zoom. Every field is set once in the constructor and only read
 * afterwards, so a changed zoom needs a new object. Optical and digital zoom each keep a current
 * and a maximum step.
 */
package com.ao.sdk;

public class AoDeviceZoomInfo {
    private AoDeviceConstant._CST_ZOOM_TYPE mType;
    private int mMaxOptStep, mMaxDigStep, mCurOptStep, mCurDigStep;
    /** Magnification times 100. */
    private int mCurZoomX100;

    /**
     * Values are stored as given. Nothing checks that a current step stays within its maximum or
     * that the type matches the steps.
     */
    public AoDeviceZoomInfo(AoDeviceConstant._CST_ZOOM_TYPE type, int maxOptStep, int maxDigStep, int curOptStep,
                            int curDigStep, int curZoomX100) {
        mType = type;
        mMaxOptStep = maxOptStep;
        mMaxDigStep = maxDigStep;
        mCurOptStep = curOptStep;
        mCurDigStep = curDigStep;
        mCurZoomX100 = curZoomX100;
    }

    public AoDeviceConstant._CST_ZOOM_TYPE getZoomType() {
        return mType;
    }

    public int getMaxOptStep() {
        return mMaxOptStep;
    }

    public int getMaxDigStep() {
        return mMaxDigStep;
    }

    public int getCurOptStep() {
        return mCurOptStep;
    }

    public int getCurDigStep() {
        return mCurDigStep;
    }

    public int getCurZoomX100() {
        return mCurZoomX100;
    }
}
