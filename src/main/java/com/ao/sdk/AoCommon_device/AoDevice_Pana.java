/*
 * Adapts the common remote-device flow for one camera family by overriding hooks of
 * AoDevice_Common. It translates the unfold-mode parameter (id 26) between the caller's value and
 * the value sent to the device, builds the command bundles for mode switching, recording and
 * playback, and turns the device file list into HTTP download entries. Most command methods follow
 * one pattern: set a state-machine state, offer Bundles keyed "WIFIAPP_CMD" with optional
 * "para1".."para3" to executedCmdQ, then call startExecuteCmd. If that call fails, they reset the
 * state to ready and clear the queue.
 */
package com.ao.sdk.AoCommon_device;

import android.os.Bundle;

import com.ao.sdk.AoDeviceConstant;
import com.ao.sdk.AoDeviceDscFile;
import com.ao.sdk.AoDeviceParaInfo;
import com.ao.sdk.AoRemoteDevice;
import com.ao.sdk.Dbug;
import com.ao.sdk.IDeviceManagerResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AoDevice_Pana extends AoDevice_Common {

	private final String TAG = AoDevice_Pana.class.getSimpleName();

	/**
	 * Unfold-mode value last requested through sendCmd_SetDeviceParameter; it is copied into
	 * curAoUnfoldMode only in doSetParameterSuccess.
	 */
	private int toAoUnfoldMode;
	/**
	 * Unfold mode reported to callers for parameter 26. Initialisation and reads set it to 0 or 5,
	 * but after a successful set it can hold any requested value.
	 */
	private int curAoUnfoldMode;

	public AoDevice_Pana(IDeviceManagerResponse response,
			String cameraModelInfo) {
		super(response, cameraModelInfo);
	}

	@Override
	protected void doInitialSuccess(int finalCmdToSend) {

		super.doInitialSuccess(finalCmdToSend);
		// The reported unfold mode is seeded only when mIsInitialDone is set after the parent
		// call: a Wi-Fi unfold_mode of 1 maps to 0, and any other value maps to 5.
		if (mIsInitialDone) {
			if (mCameraInfo.mWiFiInfo.unfold_mode == 1) {
				curAoUnfoldMode = 0;
			} else {
				curAoUnfoldMode = 5;
			}
		}
	}

	@Override
	protected void doSetParameterSuccess() {
		// The pending value is committed before delegating, so the new mode is already in place
		// when super.doSetParameterSuccess runs.
		curAoUnfoldMode = toAoUnfoldMode;
		super.doSetParameterSuccess();
	}

	@Override
	protected boolean sendCmd_SetDeviceParameter(int aoParaId,
			int aoParaNewValue) {

		// unfold mode parameter: any non-zero value is sent as 5
		if (aoParaId == 26) {
			// The caller's original value is kept for reporting. For example, a request of 3 is
			// sent to the device as 5, but after success it is reported as 3.
			toAoUnfoldMode = aoParaNewValue;
			if (toAoUnfoldMode != 0) {
				aoParaNewValue = 5;
			}
		}
		return super.sendCmd_SetDeviceParameter(aoParaId, aoParaNewValue);
	}

	@Override
	protected AoDeviceParaInfo toGetDeviceParaInfoAt(int paraId) {
		AoDeviceParaInfo resultItem = super.toGetDeviceParaInfoAt(paraId);
		// Reconciles the cached mode with the device's value. A device value of 0 forces the cache
		// to 0. A non-zero device value with a cache of 0 sets the cache to 5. Otherwise a cached
		// non-zero value such as 3 is kept.
		if (resultItem.getParaID() == 26) {
			if ((resultItem.getParaCurValue() == 0)
					&& (curAoUnfoldMode != 0)) {
				curAoUnfoldMode = 0;
			} else if (resultItem.getParaCurValue() != 0
					&& curAoUnfoldMode == 0) {
				curAoUnfoldMode = 5;
			}

			// A new AoDeviceParaInfo is built rather than mutated; it keeps the parent's id,
			// status and lists and replaces only the current value.
			resultItem = new AoDeviceParaInfo(
					resultItem.getParaID(),
					curAoUnfoldMode,
					resultItem.getParaStatus(),
					resultItem.getVisibleList(),
					resultItem.getAvailableList());
		}

		return resultItem;
	}

	@Override
	protected boolean sendCmd_SwitchOpMode(final int opMode) {

		// A recording time above -1 is treated as recording in progress. In that case no command
		// is sent, and success is posted after 333 ms with mToOpMode set to the requested mode.
		final boolean isRecording = mCameraInfo.mDeviceStstus.getRecordingTime() > -1;

		if (isRecording) {
			mToOpMode = opMode;
			flowHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					doSetOpModeSuccess();
				}
			}, 333);
			// State is reset right away, so the device is back to ready before the delayed success
			// callback fires.
			resetStateToReady();
			return true;
		}

		AoRemoteDevice.STATE_MACHINE nextState = null;
		if (isMovieMode(opMode)) {
			nextState = AoRemoteDevice.STATE_MACHINE.SWITCH_MODE_MOVIE;
		} else if (isLoopRecMode(opMode)) {
			nextState = AoRemoteDevice.STATE_MACHINE.SWITCH_MODE_LOOPREC;
		} else {
			nextState = AoRemoteDevice.STATE_MACHINE.SWITCH_MODE_CAPTURE;
		}

		// For model type 7, op mode 0 is replaced by 1 before the comparison and the command
		// building; every other type uses the requested mode unchanged.
		if (mDeviceModelInfo.getModelType() != 7) {
			mToOpMode = opMode;
		} else {
			if (opMode == 0) {
				mToOpMode = 1;
			} else {
				mToOpMode = opMode;
			}
		}
		setStateTo(nextState);

		// The queue is cleared before building, so leftovers from an earlier flow are not sent
		// with this switch.
		executedCmdQ.clear();
		if (mCurOpMode != mToOpMode) {
			// Entering capture or movie from a different family first queues the family switch and
			// a live-stream command with zero parameters, then setCapOpModeJNI with the mode
			// converted by convMap. Within the same family, only setCapOpModeJNI is queued.
			if (isCaptureMode(mToOpMode)) { // Capture mode (capture img/video)

				if (!isCaptureMode(mCurOpMode)) {
					Bundle commonCmd = new Bundle();
					commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.setCaptureModeJNI);
					executedCmdQ.offer(commonCmd);
					commonCmd = new Bundle();
					commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.setLiveStreamJNI);
					commonCmd.putInt("para1", 0);
					commonCmd.putLong("para2", 0);
					commonCmd.putInt("para3", 0);
					executedCmdQ.offer(commonCmd);
				}
				Bundle commonCmd = new Bundle();
				commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.setCapOpModeJNI);
				commonCmd.putInt("para1", convMap.commonToSelfValue_OpMode(mToOpMode));
				executedCmdQ.offer(commonCmd);

			} else if (isMovieMode(mToOpMode)) {
				if (!isMovieMode(mCurOpMode)) {
					Bundle commonCmd = new Bundle();
					commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.setRecordModeJNI);
					executedCmdQ.offer(commonCmd);

					commonCmd = new Bundle();
					commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.setLiveStreamJNI);
					commonCmd.putInt("para1", 0);
					commonCmd.putLong("para2", 0);
					commonCmd.putInt("para3", 0);
					executedCmdQ.offer(commonCmd);
				}
				Bundle commonCmd = new Bundle();
				commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.setCapOpModeJNI);
				commonCmd.putInt("para1", convMap.commonToSelfValue_OpMode(mToOpMode));
				executedCmdQ.offer(commonCmd);

			} else if (isLoopRecMode(mToOpMode)) {
				// Loop recording always queues the full three-command sequence, ending with
				// getDSCParamJNI, whatever the current mode is.
				Bundle commonCmd = new Bundle();
				commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.setRecordLoopModeJNI);
				executedCmdQ.offer(commonCmd);
				commonCmd = new Bundle();
				commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.setLiveStreamJNI);
				commonCmd.putInt("para1", 0);
				commonCmd.putLong("para2", 0);
				commonCmd.putInt("para3", 0);
				executedCmdQ.offer(commonCmd);
				commonCmd = new Bundle();
				commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.getDSCParamJNI);
				commonCmd.putInt("para1", 0);
				executedCmdQ.offer(commonCmd);

			} else {
				// A resolved mode outside capture, movie and loop recording aborts with a
				// RuntimeException naming the requested opMode.
				throw new RuntimeException("[common dev] sendCmd_SwitchOpMode unknow opMode " + opMode);
			}
		}

		boolean isCmdSucess = true;
		// An empty queue means the device is already in the target mode, so success is posted to
		// the handler and nothing is sent.
		if (executedCmdQ.size() == 0) {
			flowHandler.post(new Runnable() {
				@Override
				public void run() {
					doSetOpModeSuccess();
				}
			});
			resetStateToReady();
		} else {
			// If the first send fails, the state and the queue are rolled back and false is
			// returned.
			if (!startExecuteCmd()) {
				Dbug.e(TAG, "CMD execute fail in SwitchOpMode flow ..");
				resetStateToReady();
				executedCmdQ.clear();
				isCmdSucess = false;
			}
		}

		return isCmdSucess;
	}

	@Override
	protected boolean sendCmd_StartRecord() {

		// enough for recording or not
		final long delayMs = 333;
		// With no remaining record time (0 or negative), recording is refused: system notification
		// 1 is posted after 333 ms, and no state change or command happens.
		final long availableRecTime = mCameraInfo.mDeviceStstus.getRemainingRecordTime();
		if (availableRecTime <= 0) {
			Dbug.e(TAG, "No memory space to record !!!");
			flowHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mCallback.onDeviceSysNotification(1, null, null);
				}
			}, delayMs);
			return false;
		}

		setStateTo(AoRemoteDevice.STATE_MACHINE.START_REC);

		boolean isSuccess = false;
		Bundle commonCmd = new Bundle();
		commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.startRecordingJNI);
		// para1 selects the start variant: 4 when motion detection is on, otherwise 2. The stop
		// method below uses 5 and 3 in the same way.
		boolean isMotionDetection = mCameraInfo.mWiFiInfo.motion_detect == 1;
		Dbug.d(TAG, "Start recording with motion-detection status = " + isMotionDetection);
		if (isMotionDetection) {
			commonCmd.putInt("para1", 4);
		} else {
			commonCmd.putInt("para1", 2);
		}
		executedCmdQ.offer(commonCmd);

		isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toStartRecord flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}

		return isSuccess;
	}

	@Override
	protected boolean sendCmd_StopRecord() {

		// Unlike starting, stopping is not gated on any device status.
		setStateTo(AoRemoteDevice.STATE_MACHINE.STOP_REC);

		boolean isSuccess = false;
		Bundle commonCmd = new Bundle();
		commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.stopRecordingJNI);
		boolean isMotionDetection = mCameraInfo.mWiFiInfo.motion_detect == 1;
		Dbug.d(TAG, "Stop recording with motion-detection status = " + isMotionDetection);
		if (isMotionDetection) {
			commonCmd.putInt("para1", 5);
		} else {
			commonCmd.putInt("para1", 3);
		}

		executedCmdQ.offer(commonCmd);

		isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toStopRecord flow ..");
			resetStateToReady();
			executedCmdQ.clear();
		}
		return isSuccess;
	}

	@Override
	protected int[] toGetPBModeList() {
		// Playback mode ids accepted by sendCmd_SwitchToPlaybackMode: 1 queues the movie playback
		// command and 2 the still playback command.
		return new int[] { 1, 2 };
	}

	@Override
	protected boolean sendCmd_SwitchToPlaybackMode(int playBackModeID) {
		boolean isSuccess = true;
		boolean isCmdSucess = true;
		// An unknown id queues nothing and returns false without touching the state machine.
		if (playBackModeID == 2) {
			Bundle commonCmd = new Bundle();
			commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.setDSCPlaybackModeStillJNI);
			executedCmdQ.offer(commonCmd);
		} else if (playBackModeID == 1) {
			Bundle commonCmd = new Bundle();
			commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.setDSCPlaybackModeMovieJNI);
			commonCmd.putInt("para1", 0);
			executedCmdQ.offer(commonCmd);
		} else {
			isSuccess = false;
		}

		if (isSuccess) {
			setStateTo(AoRemoteDevice.STATE_MACHINE.SWITCH_MODE_PB);
			isCmdSucess = startExecuteCmd();
			if (!isCmdSucess) {
				Dbug.e(TAG, "first CMD execute fail in switchToPlaybackMode flow ..");
				resetStateToReady();
				executedCmdQ.clear();
			}
		} else {
			isCmdSucess = false;
		}
		return isCmdSucess;
	}

	@Override
	protected AoDeviceDscFile[] toGetPBFileList() {

		// The setters below are applied to new AoDeviceDscFile objects, not to the entries held in
		// mCameraInfo.mFileList.
		List<AoDeviceDscFile> fileItems = new ArrayList<AoDeviceDscFile>();
		if ((mCameraInfo != null) && (mCameraInfo.mFileList != null)) {
			String fullPath = "";
			int size = mCameraInfo.mFileList.size();
			for (int i = 0; i < size; i++) {
				AoDeviceDscFile srcItem = mCameraInfo.mFileList.get(i);
				AoDeviceDscFile dstItem = new AoDeviceDscFile(srcItem);

				fullPath = srcItem.getFullPath();
				Dbug.d(TAG, "2 toGetPBFileList() fullpath:" + fullPath);
				String thm = dstItem.getDownloadPathThm();
				String scn = dstItem.getDownloadPathScn();
				dstItem.setDownloadPathRaw(String.format(Locale.ENGLISH, "http://%s%s", mDeviceModelInfo.getServerIPAddr(), fullPath));
				dstItem.setDownloadPathThm(String.format(Locale.ENGLISH, "http://%s%s", mDeviceModelInfo.getServerIPAddr(), thm));
				dstItem.setDownloadPathScn(String.format(Locale.ENGLISH, "http://%s%s", mDeviceModelInfo.getServerIPAddr(), scn));
				dstItem.setTimeInterval(srcItem.getTimeInterval());
				// File type is decided only by a case-insensitive .jpg suffix; every other name,
				// including other image formats, becomes a video.
				if (srcItem.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".jpg")) {
					dstItem.setFileType(AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_PHOTO);
				} else {
					dstItem.setFileType(AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_VIDEO);
				}
				fileItems.add(dstItem);
			}
		} else {
			Dbug.d(TAG, "...mCameraInfo == null || mCameraInfo.mFileList == null");
		}
		// When the file list is unavailable, an empty array is returned rather than null.
		return fileItems.toArray(new AoDeviceDscFile[0]);
	}

	@Override
	protected boolean sendCmd_GetMovDuration(AoDeviceDscFile fileItem) {

		// Null items, empty full paths and photos are rejected before any state change.
		if ((fileItem == null) || fileItem.getFullPath().isEmpty()
				|| (fileItem.getFileType() == AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_PHOTO)) {
			return false;
		}

		boolean isSuccess = false;
		setStateTo(AoRemoteDevice.STATE_MACHINE.GET_MOV_DURATION);
		String movieDownloadPath = fileItem.getDownloadPathRaw();
		String port = ":9178";
		movieDownloadPath = movieDownloadPath.replaceFirst("^http://[^/]+", "$0" + port);
		movieDownloadPath += "?cmd=getinfo";
		Dbug.i(TAG, "videoPath:" + movieDownloadPath);
		Bundle commonCmd = new Bundle();
		commonCmd.putSerializable("WIFIAPP_CMD", WifiComPacket.WIFIAPP_CMD.WIFIAPP_CMD_GETMOVINFOXML);
		commonCmd.putString("para1", movieDownloadPath);
		executedCmdQ.add(commonCmd);

		// The full path is recorded in tmpStoreGetMovDurationFilePath alongside the queued
		// request. It is removed again if the send fails, so the list stays aligned with the
		// requests actually sent.
		tmpStoreGetMovDurationFilePath.add(fileItem.getFullPath());

		isSuccess = startExecuteCmd();
		if (!isSuccess) {
			Dbug.e(TAG, "first CMD execute fail in toResetSys flow ..");
			resetStateToReady();
			executedCmdQ.clear();
			tmpStoreGetMovDurationFilePath.remove(tmpStoreGetMovDurationFilePath.size() - 1);
		}

		return isSuccess;
	}
}
