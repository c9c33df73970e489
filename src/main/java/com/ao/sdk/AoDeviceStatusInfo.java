/*
 * Holds a snapshot of device status: battery, storage, capture count, recording times,
 * orientation, angles, EIS margin and depression, flash, three acceleration readings and
 * time-lapse progress, all as ints. An instance is built either from supplied values or with every
 * field set to -1. Protected setters then let subclasses and classes in this package update single
 * fields, and public getters read them. -1 is the value of any field not supplied.
 */
package com.ao.sdk;

public class AoDeviceStatusInfo {
	private int mBatteryUsage;
	private int mBatteryStatus;
	private int mStorageType;
	private int mCaptureNumber;
	private int mRemainingRecordTime;
	private int mOrientation;
	private int mRecordingTime;
	private int mHorizontalAngle;
	private int mVerticalAngle;
	private int mHeightAngle;
	private int mEis_Margin;
	private int mEis_Depression;
	private int mFlashStatus;
	private int mSensorAccX;
	private int mSensorAccY;
	private int mSensorAccZ;
	private int mTimeLapseProgress;

	/**
	 * Parameter order is not field order: battery status comes before battery usage, and EIS
	 * depression before margin, so positional arguments must follow that order. Flash status and
	 * the three acceleration readings are not parameters and are set to -1.
	 */
	public AoDeviceStatusInfo(int batteryStatus, int batteryUsage, int storageType, int captureNum, int remainRecordTime,
			int orientation, int recordTime, int horizontalAngle, int verticalAngle, int heightAngle, int depression, int margin, int timeLapseProgress) {
		mBatteryUsage = batteryUsage;
		mBatteryStatus = batteryStatus;
		mStorageType = storageType;
		mCaptureNumber = captureNum;
		mRemainingRecordTime = remainRecordTime;
		mOrientation = orientation;
		mRecordingTime = recordTime;
		mHorizontalAngle = horizontalAngle;
		mVerticalAngle = verticalAngle;
		mHeightAngle = heightAngle;
		mEis_Depression = depression;
		mEis_Margin = margin;
		mFlashStatus = -1;
		mSensorAccX = -1;
		mSensorAccY = -1;
		mSensorAccZ = -1;
		mTimeLapseProgress = timeLapseProgress;
	}
	
	/**
	 * Every field starts at -1, so each getter returns -1 until the matching setter is called.
	 */
	public AoDeviceStatusInfo() {
		mBatteryUsage = -1;
		mBatteryStatus = -1;
		mStorageType = -1;
		mCaptureNumber = -1;
		mRemainingRecordTime = -1;
		mOrientation = -1;
		mRecordingTime = -1;
		mHorizontalAngle = -1;
		mVerticalAngle = -1;
		mHeightAngle = -1;
		mEis_Depression = -1;
		mEis_Margin = -1;
		mFlashStatus = -1;
		mSensorAccX = -1;
		mSensorAccY = -1;
		mSensorAccZ = -1;
		mTimeLapseProgress = -1;
	}

	/**
	 * Each setter writes one field with no range check; values are stored exactly as passed.
	 */
	protected void setBatteryUsage(int value) {
		mBatteryUsage = value;
	}
	
	protected void setBatteryStatus(int value) {
		mBatteryStatus = value;
	}

	protected void setStorageType(int value) {
		mStorageType = value;
	}

	protected void setCaptureNumber(int value) {
		mCaptureNumber = value;
	}

	protected void setRemainingRecordTime(int value) {
		mRemainingRecordTime = value;
	}
	
	protected void setSensorAccX(int value) {
		mSensorAccX = value;
	}
	
	protected void setSensorAccY(int value) {
		mSensorAccY = value;
	}
	
	protected void setSensorAccZ(int value) {
		mSensorAccZ = value;
	}
	
	protected void setFlashStatus(int value) {
		mFlashStatus = value;
	}
	
	protected void setEis_Depression(int value) {
		mEis_Depression = value;
	}
	
	protected void setHeightAngle(int value) {
		mHeightAngle = value;
	}

	protected void setRecordingTime(int value) {
		mRecordingTime = value;
	}

	protected void setOrientation(int value) {
		mOrientation = value;
	}

	protected void setVerticalAngle(int value) {
		mVerticalAngle = value;
	}

	protected void setHorizontalAngle(int value) {
		mHorizontalAngle = value;
	}
	
	protected void setEis_Margin(int value) {
		mEis_Margin = value;
	}

	protected void setTimeLapseProgress(int value) {
		mTimeLapseProgress = value;
	}

	/**
	 * Getters return the stored value unchanged, for example getFlashStatus gives -1 on an object
	 * from either constructor until setFlashStatus is called.
	 */
	public int getBatteryUsage() {
		return mBatteryUsage;
	}

	public int getBatteryStatus() {
		return mBatteryStatus;
	}
	
	public int getStorageType() {
		return mStorageType;
	}

	public int getCaptureNumber() {
		return mCaptureNumber;
	}

	public int getRemainingRecordTime() {
		return mRemainingRecordTime;
	}
	
	public int getSensorAccX() {
		return mSensorAccX;
	}
	
	public int getSensorAccY() {
		return mSensorAccY;
	}
	
	public int getSensorAccZ() {
		return mSensorAccZ;
	}
	
	public int getFlashStatus() {
		return mFlashStatus;
	}

	public int getEis_Margin() {
		return mEis_Margin;
	}
	
	public int getEis_Depression() {
		return mEis_Depression;
	}
	
	public int getHeightAngle() {
		return mHeightAngle;
	}

	public int getVerticalAngle() {
		return mVerticalAngle;
	}

	public int getHorizontalAngle() {
		return mHorizontalAngle;
	}

	public int getRecordingTime() {
		return mRecordingTime;
	}

	public int getOrientation() {
		return mOrientation;
	}

	public int getTimeLapseProgress() {
		return mTimeLapseProgress;
	}

}
