/*
 * Holds the camera's raw status numbers behind public getters. Only the recording time has a
 * setter, and it is package-private. The other fields have no setter, so they are filled by field
 * name through reflection, as WifiComm's setField does for each path=value in a reply.
 */
package com.ao.sdk.AoCommon_device;

/** The camera's raw status as its replies give it; AoDeviceStatusInfo is the converted form. */
public class AoDeviceStatus {
	/**
	 * Each field name is the last part of a reply path. Renaming a field means a reply's value no
	 * longer finds it. That value is then logged as bad rather than stored.
	 */
	long captureNumber;
	long remainingRecordTime;
	/** Seconds recorded so far, -1 when not recording. */
	long recordingTime = -1;
	short storageType;
	short dscOrientation;
	int batteryStatus;
	int batteryUsage;
	int horizontalAngle;
	int verticalAngle;
	int heightAngle;
	int eis_Depression;
	int eis_Margin;
	int timeLapseProgress;

	public long getCaptureNumber() {
		return captureNumber;
	}

	public long getRemainingRecordTime() {
		return remainingRecordTime;
	}

	public long getRecordingTime() {
		return recordingTime;
	}

	/**
	 * Package-private, so only code in this package can start or stop the recording count. Passing
	 * -1 puts back the not-recording value.
	 */
	void setRecordingTime(long time) {
		recordingTime = time;
	}

	public short getStorageType() {
		return storageType;
	}

	public short getDscOrientation() {
		return dscOrientation;
	}

	public int getBatteryStatus() {
		return batteryStatus;
	}

	public int getBatteryUsage() {
		return batteryUsage;
	}

	public int getHorizontalAngle() {
		return horizontalAngle;
	}

	public int getVerticalAngle() {
		return verticalAngle;
	}

	public int getHeightAngle() {
		return heightAngle;
	}

	public int getEis_Depression() {
		return eis_Depression;
	}

	public int getEis_Margin() {
		return eis_Margin;
	}

	public int getTimeLapseProgress() {
		return timeLapseProgress;
	}
}
