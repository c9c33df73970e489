/*
 * Stores a device's current operating mode and its own copy of the supported-mode list; a null
 * list throws RuntimeException, while an empty list gives an empty array.
 */
package com.ao.sdk;

public class AoDeviceOpModeInfo {
	protected int mCurOperatingMode;
	protected int[] mOpModeList;
	
	public AoDeviceOpModeInfo(int curOperatingMode, int[] opModeList){
		mCurOperatingMode = curOperatingMode;
		if(opModeList == null) {
			throw new RuntimeException("AoDeviceOpModeInfo create error with null opmode list");
		}
		int elementNumberInList = opModeList.length;
		mOpModeList = new int [elementNumberInList];
		if(elementNumberInList > 0){
			System.arraycopy(opModeList, 0, mOpModeList, 0, elementNumberInList);
		}
	}

	public int getCurOperatingMode() {
		return mCurOperatingMode;
	}

	public int[] getOperateModeList() {
		// Returns the internal array itself, not a further copy.
		return mOpModeList;
	}
}
