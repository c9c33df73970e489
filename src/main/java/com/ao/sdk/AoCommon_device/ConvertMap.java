package com.ao.sdk.AoCommon_device;

import com.ao.sdk.AoDeviceConstant;
import com.ao.sdk.AoDeviceOpModeInfo;

/**
 * Camera values to common values and back, for the Common/Pana/DV139 cameras. Settings whose
 * choices the camera gives as a bit mask hold a single bit as their value (1, 2, 4, ...): the
 * common value is that bit's position. Every other value, and every id, is the same on both sides.
 */
class ConvertMap {
	private static final int[] MASK_PARA = {7, 8, 9, 11, 12, 16, 42, 44};
	private static final int[] LONG_MASK_PARA = {10, 13, 14, 24};

	private static boolean isIn(int[] list, int paraId) {
		for (int id : list) {
			if (id == paraId) return true;
		}
		return false;
	}

	int selfToCommonValue_At(int paraId, int self) {
		if (isIn(MASK_PARA, paraId) && self != 0) {
			return Integer.numberOfTrailingZeros(self);
		}
		return self;
	}

	int selfLongToCommonValue_At(int paraId, long self) {
		if (isIn(LONG_MASK_PARA, paraId) && self != 0) {
			return Long.numberOfTrailingZeros(self);
		}
		return (int) self;
	}

	int CommonToSelfValue_At(int paraId, int common) {
		if (isIn(MASK_PARA, paraId)) {
			return 1 << common;
		}
		return common;
	}

	long CommonToSelfLongValue_At(int paraId, int common) {
		if (isIn(LONG_MASK_PARA, paraId)) {
			return 1L << common;
		}
		return common;
	}

	int commonToSelfValue_OpMode(int opMode) {
		return opMode;
	}

	int commonToSelfValue_ZoomTeleWide(AoDeviceConstant._CST_ZOOM_TELE_WIDE teleWide) {
		return teleWide.ordinal();
	}

	AoDeviceConstant._CST_ZOOM_TYPE selfToCommonValue_ZoomType(int type) {
		AoDeviceConstant._CST_ZOOM_TYPE[] types = AoDeviceConstant._CST_ZOOM_TYPE.values();
		return (type >= 0 && type < types.length) ? types[type] : AoDeviceConstant._CST_ZOOM_TYPE.CST_ZOOM_NONE;
	}

	/** The current op mode and the modes set in the camera's op-mode mask. */
	AoDeviceOpModeInfo getDevOpModeInfo(int modelType, CameraResponse info) {
		int mask = info.mWiFiInfo.cap_op_mode.available;
		int count = Integer.bitCount(mask);
		int[] modes = new int[count];
		for (int bit = 0, i = 0; i < count; bit++) {
			if ((mask & (1 << bit)) != 0) modes[i++] = bit;
		}
		return new AoDeviceOpModeInfo(info.mWiFiInfo.cap_op_mode.value, modes);
	}

	int selfToCommonValue_BatteryStatus(int status) {
		return status;
	}

	int selfToCommonValue_BatteryUsage(int usage) {
		return usage;
	}

	int selfToCommonValue_ParaId(int paraId) {
		return paraId;
	}

	int selfToCommonValue_SysNotification(int msg) {
		return msg;
	}

	int selfToCommonValue_SysStatusId(int statusId) {
		return statusId;
	}
}
