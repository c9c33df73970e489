/*
 * Plain data holder for one camera file. XML handlers and device classes fill it through setters,
 * and callers read it through getters. No setter checks or converts its value. The copy
 * constructor gives an independent object whose String and enum references are shared, which is
 * harmless because both types are immutable.
 */
package com.ao.sdk;

/** One file on the camera, as the file list gives it, with the URLs to fetch it. */
public class AoDeviceDscFile {
    /**
     * Path and name start as empty strings rather than null. The download paths, time and type
     * stay null until they are set.
     */
    private String mFullPath = "";
    private String mFileName = "";
    private long mDCFIndex;
    private String mDownloadPathRaw, mDownloadPathThm, mDownloadPathScn;
    private String mTimeInterval;
    /**
     * Null until a device class sets photo or video; neither XML handler here sets it.
     */
    private AoDeviceConstant._CST_DSC_FILE_TYPE mFileType;
    /** Milliseconds as listed; seconds once a device class has converted it. */
    private long mMovieDuration;
    private long mFileSize;
    /**
     * Set from a detail-info reply's TimeLapse tag. A file taken from the list alone keeps false,
     * as does its audio flag.
     */
    private boolean mIsTimeLapseFile;
    /**
     * Unfold type and view mode hold the camera's numbers unconverted.
     */
    private int mFileUnfoldType;
    private int mViewMode;
    private boolean mHasAudio;

    public AoDeviceDscFile() {
    }

    /**
     * Copies each of the fourteen fields, so later setters on either object leave the other
     * unchanged. A field added to the class must be added here too, or copies silently lose it.
     */
    public AoDeviceDscFile(AoDeviceDscFile f) {
        mFullPath = f.mFullPath;
        mFileName = f.mFileName;
        mDCFIndex = f.mDCFIndex;
        mDownloadPathRaw = f.mDownloadPathRaw;
        mDownloadPathThm = f.mDownloadPathThm;
        mDownloadPathScn = f.mDownloadPathScn;
        mTimeInterval = f.mTimeInterval;
        mFileType = f.mFileType;
        mMovieDuration = f.mMovieDuration;
        mFileSize = f.mFileSize;
        mIsTimeLapseFile = f.mIsTimeLapseFile;
        mFileUnfoldType = f.mFileUnfoldType;
        mViewMode = f.mViewMode;
        mHasAudio = f.mHasAudio;
    }

    public String getFullPath() {
        return mFullPath;
    }

    public void setFullPath(String path) {
        mFullPath = path;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String name) {
        mFileName = name;
    }

    /**
     * The number from the list's Index tag, e.g. 1 for an entry with Index 1.
     */
    public long getFileDCFIndex() {
        return mDCFIndex;
    }

    public void setFileDCFIndex(long index) {
        mDCFIndex = index;
    }

    public String getDownloadPathRaw() {
        return mDownloadPathRaw;
    }

    public void setDownloadPathRaw(String url) {
        mDownloadPathRaw = url;
    }

    public String getDownloadPathThm() {
        return mDownloadPathThm;
    }

    public void setDownloadPathThm(String url) {
        mDownloadPathThm = url;
    }

    public String getDownloadPathScn() {
        return mDownloadPathScn;
    }

    public void setDownloadPathScn(String url) {
        mDownloadPathScn = url;
    }

    /**
     * Returns the Time tag's text from the file list, or null if none was given.
     */
    public String getTimeInterval() {
        return mTimeInterval;
    }

    public void setTimeInterval(String time) {
        mTimeInterval = time;
    }

    public AoDeviceConstant._CST_DSC_FILE_TYPE getFileType() {
        return mFileType;
    }

    public void setFileType(AoDeviceConstant._CST_DSC_FILE_TYPE type) {
        mFileType = type;
    }

    public long getMovieDuration() {
        return mMovieDuration;
    }

    public void setMovieDuration(long duration) {
        mMovieDuration = duration;
    }

    /**
     * Bytes, from either the file list's or the detail reply's Size tag; whichever was set last
     * wins.
     */
    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long size) {
        mFileSize = size;
    }

    public boolean getIsTimeLapseFile() {
        return mIsTimeLapseFile;
    }

    public void setIsTimeLapseFile(boolean timeLapse) {
        mIsTimeLapseFile = timeLapse;
    }

    public int getFileUnfoldType() {
        return mFileUnfoldType;
    }

    public void setFileUnfoldType(int type) {
        mFileUnfoldType = type;
    }

    public int getViewMode() {
        return mViewMode;
    }

    public void setViewMode(int mode) {
        mViewMode = mode;
    }

    public boolean getHasAudio() {
        return mHasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        mHasAudio = hasAudio;
    }
}
