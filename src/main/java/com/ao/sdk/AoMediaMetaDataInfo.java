/*
 * Holds media metadata in public fields that callers read and write directly; each starts at -1.
 */
package com.ao.sdk;

public class AoMediaMetaDataInfo {
	public int mCameraMode = -1;
	public int mVRMode = -1;
	public float mPitch = -1;
	public float mYaw = -1;
	public float mRoll = -1;
	public float mCenterX = -1;
	public float mCenterY = -1;
	public float mRadius = -1;
	public int mPitchOfLensB_deno = -1;
}
