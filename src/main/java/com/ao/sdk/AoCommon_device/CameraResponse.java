/*
 * Holds the parsed fields of a device response: public text and profile fields, plus
 * package-visible lists of command statuses, menus with options, movie sizes, files and firmware
 * update details. The lookup methods search these lists by command ID and copy values out.
 * toFindMenuListCount or toFindMovieMenuListCount gives the size of the array that toFindMenuList
 * or toFindMovieMenuList then fills, and both fill methods throw if the length differs.
 */
package com.ao.sdk.AoCommon_device;

import com.ao.sdk.AoDeviceDscFile;

import java.util.ArrayList;

public class CameraResponse
{
	
	public String						mKey			= null;
	public String						mFWVersion		= null;
	public String						mFtpPwd			= "";
	public String						mNfcAAR			= "";
	public AoWiFiInfo					mWiFiInfo		=null;
	public AoDeviceStatus				mDeviceStstus	=null;	
	public AoPrivateProfile				mPrivateProfile	=null;
	
	
	int								mAppCmd			= -1;
	int								mStatus			= 0;
	int								mValue			= 0;
	String							mStr			= "";
	
	ArrayList<cCmdStatus>			mCmdStatusList	= new ArrayList<cCmdStatus>();
	ArrayList<Integer>				mSupportCmdList	= new ArrayList<Integer>();
	cCapture						mCapture		= new cCapture();		
	ArrayList<AoDeviceDscFile>	      mFileList		= new ArrayList<AoDeviceDscFile>();			
	cUpdateFWInfo					mUpdateFWInfo	= new cUpdateFWInfo();
	ArrayList<cMovieSize>			mMovieSize		= new ArrayList<cMovieSize>();
	ArrayList<cMenu>				mMenu			= new ArrayList<cMenu>();
	int	mBatteryLevel;
	String							mUpdateFWPath;
	long							mDiskFreeSpace;
	int							mSDCardStatus;
	long							mRecordingTime;
	long							mMaxRecordTime;
	long							mFreePicNum;
	
	String							mMovieInfo;


	
	// init. values
	public CameraResponse()
	{
		// These four public strings start as empty text, so a new instance holds no null in them.
		mFWVersion = "";
		mKey = "";
		mFtpPwd = "";
		mNfcAAR = "";
	}		
	
	/**
	 * Linear search that returns the status of the first entry with this command ID; it returns 0
	 * both when nothing matches and when the stored status is 0.
	 */
	protected int toFindMenuCurValueAt(int CmdID)
	{
		int index = 0;
		for(index=0;index<mCmdStatusList.size();index++)
		{
			cCmdStatus mCmdStatus = mCmdStatusList.get(index);
			if(mCmdStatus.mCmd == CmdID)return mCmdStatus.mStatus;
		}
  		return 0;
	}
	
	/**
	 * Returns the option count of the first menu with this ID, or 0 if there is none.
	 */
	protected int toFindMenuListCount(int CmdID)
	{

		int index = 0;
		for(index=0;index<mMenu.size();index++)
		{
			cMenu menu = mMenu.get(index);
			if(menu.mCmd == CmdID)return menu.mOption.size();
		}
  		return 0;
	}

	/**
	 * Copies option indexes into cmdArray for each menu matching CmdID and leaves the array
	 * unchanged if none match; an empty array throws even for a menu with no options, so callers
	 * skip the call when the count is 0.
	 */
	protected void toFindMenuList(int CmdID, int[] cmdArray) {
		if (cmdArray == null || cmdArray.length <= 0) {
			throw new RuntimeException("toFindMenuList with error array length!! cmdID : " + CmdID);
		}
		int index = 0;
		for (index = 0; index < mMenu.size(); index++) {
			cMenu menu = mMenu.get(index);
			if (menu.mCmd == CmdID) {
				if (cmdArray.length != menu.mOption.size()) {
					throw new RuntimeException("toFindMenuList the length of input array != the length of option list !!");
				}
				for (int i = 0; i < cmdArray.length; i++) {
					cmdArray[i] = menu.mOption.get(i).mIndex;
				}
			}
		}
	}
	
	protected int toFindMovieMenuListCount()
	{
		return mMovieSize.size();
	}

	/**
	 * Copies each movie size's Index in list order; it throws unless the array is non-empty and
	 * exactly as long as the list, so an empty list always throws.
	 */
	protected void toFindMovieMenuList(int[] cmdArray) {
		if (cmdArray == null || cmdArray.length <= 0 || cmdArray.length != mMovieSize.size()) {
			throw new RuntimeException("toFindMenuList with error array length!!");
		}		
		for (int i = 0; i < cmdArray.length; i++) {
			cmdArray[i] = mMovieSize.get(i).Index;
		}
	}
	
	/**
	 * Pairs a command ID with its current value, which toFindMenuCurValueAt reads.
	 */
	public static class cCmdStatus
	{
		int	mCmd	= 0;
		int	mStatus	= 0;
	}
	
	public static class cFileAttribs
	{
		String	mName		= null;
		String	mFPath		= null;
		String	mTime		= null;
		int mSize	= 0;
		int mAttr	= 0;
		long mTimeCode = 0;
	}
	
	public static class cCapture
	{
		int	mCmd	= 0;
		String	mName	= "";
		String	mFPath	= "";
		int	mStatus	= 0;
	}
	
	public static class cUpdateFWInfo
	{
		int	mCheckValue		= 0;
		String	mVersion		= null;
		String	mCheckMethod	= null;
		String	mDownloadUrl	= null;
		String	mFilePath		= null;
	}	
	
	public static class cMovieSize
	{
		int	Index			= 0;
		String	Name		= null;
		String	Size		= null;
		int FrameRate = 0;		
		int Type = 0;		
	}
	
	/**
	 * A menu for one command ID; each option's mIndex is the value that toFindMenuList copies out.
	 */
	public static class cMenu
	{
		public static class cOption
		{
			int	mIndex	= 0;
			String	mId	= null;
		}
		
		int	mCmd				= 0;
		String	mName			= null;
		ArrayList<cOption>	mOption	= new ArrayList<cOption>();
	}
	
	public void setAoDeviceStatus(AoDeviceStatus status)
	{
		mDeviceStstus	=status;
	}
	
	public void setAoWiFiInfo(AoWiFiInfo wifi)
	{
		mWiFiInfo=wifi;
	}
	
	public void setAoPrivateProfile(AoPrivateProfile profile)
	{
		mPrivateProfile=profile;
	}			
}
