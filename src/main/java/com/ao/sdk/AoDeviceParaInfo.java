/*
 * Describes one device parameter: its ID, its status (visible, gray or not supported), its current
 * value, and optional visible and available value lists. The constructors differ only in how much
 * is supplied. The fill methods copy any given array and record its length as the count.
 */
package com.ao.sdk;

public class AoDeviceParaInfo {
	public enum PARA_STATUS{
		VISIBLE,
		GRAY,
		NOTSUPPORT
	}
	
	private int mParaID = -1;
	private PARA_STATUS mStatus = PARA_STATUS.NOTSUPPORT;
	private int mCurSettingVal;
	private int mVisibleCount = -1;
	private int[] mVisibleList = null;
	private int mAvailableCount = -1;
	private int[] mAvailableList = null;
	
	public AoDeviceParaInfo(int paraID) {
		mParaID = paraID;
		// With only an ID, the parameter is not supported, its value is -1 and both lists stay
		// null.
		mStatus = PARA_STATUS.NOTSUPPORT;
		mCurSettingVal = -1;
	}

	public AoDeviceParaInfo(int paraID, int curVal, PARA_STATUS status) {
		mParaID = paraID;
		mStatus = status;
		mCurSettingVal = curVal;
	}
	
	public AoDeviceParaInfo(int paraID, int curVal, PARA_STATUS status, int[] visibleList, int[] availableList) {
		mParaID = paraID;
		mStatus = status;
		mCurSettingVal = curVal;
		fillVisibleList(visibleList);
		fillAvailableList(availableList);
	}
	
	protected void fillVisibleList(int[] targetArray){
		// The count is set to -1 first, so a null argument leaves -1; new int[0] instead gives a
		// count of 0 and an empty list.
		mVisibleCount = -1;
		if(targetArray != null){
			mVisibleCount = targetArray.length;
			mVisibleList = new int[mVisibleCount];
			if(targetArray.length > 0){
				System.arraycopy(targetArray, 0, mVisibleList, 0, mVisibleCount);
			}
		}
	}
	
	protected void fillAvailableList(int[] targetArray){
		mAvailableCount = -1;
		if(targetArray != null){
			mAvailableCount = targetArray.length;
			mAvailableList = new int[mAvailableCount];
			if(targetArray.length > 0){
				System.arraycopy(targetArray, 0, mAvailableList, 0, mAvailableCount);
			}
		}
	}

	public int getParaID() {
		return mParaID;
	}
	
	public int getParaCurValue() {
		return mCurSettingVal;
	}
	
	public PARA_STATUS getParaStatus() {
		return mStatus;
	}
	
	public int[] getVisibleList(){
		// Returns the internal copy, or null if no visible list was ever supplied.
		return mVisibleList;
	}
	
	public int[] getAvailableList(){
		return mAvailableList;
	}
}
