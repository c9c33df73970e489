package com.ao.sdk.nt9660x_device;

import com.ao.sdk.AoDeviceDscFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values of one NT camera XML reply, filled by XMLHandler; WifiCommNVT adds the file list's files
 * (AoSAXXMLFileListParser).
 */
public class CameraResponse {
	int mCmd = 0;
	int mStatus = 0;
	int mValue = 0;
	String mStr = "";
	/** 0 from a started recording on, -1 (none) before and after it; set by the device itself. */
	long mRecordingTime = -1;
	long mFreePicNum;
	long mMaxRecordTime;
	int mSDCardStatus;
	long mDiskFreeSpace;
	int mBatteryLevel;
	String mFWVersion = "";
	String mUpdateFWPath;
	String mMovieInfo;
	List<Integer> mSupportCmdList = new ArrayList<Integer>();
	List<cCmdStatus> mCmdStatusList = new ArrayList<cCmdStatus>();
	List<cMovieSize> mMovieSize = new ArrayList<cMovieSize>();
	List<cMenu> mMenu = new ArrayList<cMenu>();
	ArrayList<AoDeviceDscFile> mFileList = new ArrayList<AoDeviceDscFile>();
	/** Setting id to current value; the settings reply (3014) is copied in here by the device. */
	Map<Integer, Integer> mDeviceParaInfoMap = new HashMap<Integer, Integer>();
	cCapture mCapture = new cCapture();
	cUpdateFWInfo mUpdateFWInfo = new cUpdateFWInfo();
	cSSID mSSID = new cSSID();

	public static class cCmdStatus {
		int mCmd = 0;
		int mStatus = 0;
	}

	public static class cCapture {
		int mCmd = 0;
		String mName = "";
		String mFPath = "";
		int mStatus = 0;
	}

	public static class cUpdateFWInfo {
		int mCheckValue = 0;
		String mVersion, mCheckMethod, mDownloadUrl, mFilePath;
	}

	public static class cMovieSize {
		int Index = 0;
		String Name, Size;
		int FrameRate = 0;
		int Type = 0;
	}

	public static class cMenu {
		public static class cOption {
			int mIndex = 0;
			String mId = null;
		}

		int mCmd = 0;
		String mName = null;
		List<cOption> mOption = new ArrayList<cOption>();
	}

	public static class cSSID {
		String SSID = "";
		String PassPhrase = "";
	}
}
