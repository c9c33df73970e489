package com.ao.sdk;

/** 360 metadata read from a JPEG/THM EXIF MakerNote or an MP4 udta box; -1 where not found. */
public class cAoExifInfo {
    public String mModelName = "";
    public int mVideoTime = -1;
    public int mUnfoldMode = -1;
    public int mCameraMode = -1;
    public int mVRMode = -1;
    public float mPitch = -1, mYaw = -1, mRoll = -1, mCenterX = -1, mCenterY = -1, mRadius = -1;
    public int mGPSTag = -1;
    public int mFileType = -1;
    public int mEIS_Depression = -1;
    public int mEIS_Margin = -1;
}
