/*
 * Drives an NT9666x camera for the SDK's generic device layer: most sendCmd_ methods turn a
 * request into one or more numbered camera commands through send, which sets the state machine and
 * the number of replies to wait for. WifiCommNVT answers on its own thread, and onCmdResponse
 * reposts each reply to mHandler. There, onResponse copies the reply's values into mInfo. At the
 * flow's last reply or first failure, it resets the state and calls the one callback method for
 * the state that ended. Several toGet methods read back what mInfo collected, so they hold real
 * values only after the matching command has answered.
 */
package com.ao.sdk.nt9660x_device;

import android.os.Handler;

import com.ao.sdk.AoDeviceConstant;
import com.ao.sdk.AoDeviceDscFile;
import com.ao.sdk.AoDeviceFocusInfo;
import com.ao.sdk.AoDeviceOpModeInfo;
import com.ao.sdk.AoDeviceParaInfo;
import com.ao.sdk.AoDeviceStatusInfo;
import com.ao.sdk.AoDeviceZoomInfo;
import com.ao.sdk.AoGpsInfo;
import com.ao.sdk.AoRemoteDevice;
import com.ao.sdk.IDeviceManagerResponse;
import com.ao.sdk.cAoExifInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * An NT9666x camera, found by Broadcast: commands over HTTP and notifications over TCP through
 * WifiCommNVT, results passed to the callback on the thread that built this device. The camera's
 * command numbers: 1001 capture, 2001 record (par 1 start, 0 stop), 3001 mode (par 0 photo,
 * 1 movie, 2 playback), 3002 command list, 3003 SSID, 3004 passphrase, 3010 format, 3011 reset,
 * 3012 firmware version, 3014 current settings, 3016 keep-alive, 3019 battery, 1003 free photos,
 * 2009 record time left, 3015 file list, 3029 SSID and passphrase, 4003 delete (str = path),
 * 4005 movie info (str = path, its String duration:width:height as the Common cameras' movie
 * info); a setting is set by its own number (ConvertMap) with par = value.
 */
public class AoDevice_nt9666x extends AoRemoteDevice implements WifiCommNVT.Callback {
	/**
	 * Bound to the Looper of the constructing thread, so every reply, connection change and
	 * notification is handled on that thread and the fields below need no locking.
	 */
	private final Handler mHandler = new Handler();
	private final ConvertMap mConvMap = new ConvertMap();
	private WifiCommNVT mWifi = null;
	/** Commands of the current flow still to be answered; the last answer ends the flow. */
	private int mPending = 0;
	private int mParaId = -1;
	/** The camera's own value of the setting being sent. */
	private int mParaSelfValue = 0;
	private int mOpMode = 0;
	/** The latest files the file list keeps, -1 for all. */
	private int mListCount = -1;
	/** The file whose movie info is asked. */
	private String mFilePath = null;
	/**
	 * Accumulates values across replies (firmware, settings, battery, file list, SSID); the reply
	 * objects from WifiCommNVT are discarded after their values are copied.
	 */
	private final CameraResponse mInfo = new CameraResponse();

	public AoDevice_nt9666x(IDeviceManagerResponse cb) {
		mCallback = cb;
		// Empty until the 3002 reply, so every setting is refused before initialisation finishes.
		mSupportList = new int[0];
	}

	@Override
	protected void DeviceStartConnect() {
		// Uses the address Broadcast stored from the last camera that answered, so discovery must
		// have succeeded first.
		mWifi = new WifiCommNVT(Broadcast.getServerAddr(), this);
		mWifi.start();
	}

	@Override
	protected void DeviceStopConnect() {
		if (mWifi != null) mWifi.WifiCommStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops posted replies that have not run yet; any that arrive later still find mCallback
		// null and return at once.
		mHandler.removeCallbacksAndMessages(null);
		DeviceStopConnect();
		mCallback = null;
	}

	private boolean send(STATE_MACHINE state, int[] cmds, Integer par, String str) {
		// Not connected: returns false without changing the state.
		if (mWifi == null) return false;
		setStateTo(state);
		// Every command of a flow is queued at once; WifiCommNVT sends them one at a time in
		// order, so the replies also arrive in order.
		mPending = cmds.length;
		for (int cmd : cmds) mWifi.ExecuteCmd(cmd, par, str);
		return true;
	}

	@Override
	public void onCmdResponse(final int cmd, final CameraResponse response) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onResponse(cmd, response);
			}
		});
	}

	private void onResponse(int cmd, CameraResponse response) {
		if (mCallback == null) return;
		switch (cmd) {
			case 3012:
				mInfo.mFWVersion = response.mFWVersion;
				break;
			case 3002: {
				// the camera's command numbers; the support list holds the support ids of its settings
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (int c : response.mSupportCmdList) {
					try {
						ids.add(mConvMap.paraIDtoSupportID(mConvMap.selfToCommonValue_ParaId(c)));
					} catch (RuntimeException e) {
						// not a setting
					}
				}
				// Replaces the whole list on each 3002 reply, keeping only commands that map to a
				// setting.
				mSupportList = new int[ids.size()];
				for (int i = 0; i < mSupportList.length; i++) mSupportList[i] = ids.get(i);
				break;
			}
			case 3014:
				// Stored under the camera's own setting number; toGetDeviceParaInfoAt converts the
				// common id to this key before looking it up.
				for (CameraResponse.cCmdStatus s : response.mCmdStatusList) mInfo.mDeviceParaInfoMap.put(s.mCmd, s.mStatus);
				break;
			case 3015: {
				// with a count, the latest files, as the Common cameras give them, with their download
				// paths: the thumbnail at the query of AoExifParser_nt9666x.DownloadThm
				int from = mListCount > 0 ? Math.max(0, response.mFileList.size() - mListCount) : 0;
				mInfo.mFileList = new ArrayList<AoDeviceDscFile>(response.mFileList.subList(from, response.mFileList.size()));
				for (AoDeviceDscFile file : mInfo.mFileList) {
					file.setDownloadPathRaw("http://" + Broadcast.getServerAddr() + file.getFullPath());
					file.setDownloadPathThm(file.getDownloadPathRaw() + "?custom=1&cmd=4001");
					// Compared in lower case, so ".JPG" is a photo as well; every other extension
					// is treated as a video.
					file.setFileType(file.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".jpg")
							? AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_PHOTO : AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_VIDEO);
				}
				break;
			}
			case 3019:
				mInfo.mBatteryLevel = response.mBatteryLevel;
				break;
			case 1003:
				mInfo.mFreePicNum = response.mFreePicNum;
				break;
			case 2009:
				mInfo.mMaxRecordTime = response.mMaxRecordTime;
				break;
			case 3029:
				mInfo.mSSID = response.mSSID;
				break;
			case 4005:
				mInfo.mMovieInfo = response.mMovieInfo;
				break;
			case 1001:
				mInfo.mFreePicNum = response.mFreePicNum;
				break;
		}
		// Any negative status counts as failure; zero or positive counts as success.
		int result = response.mStatus < 0 ? -1 : 0;
		// Example for the seven-command initialisation: the first six successful replies return
		// here (7→6…1), and the seventh brings mPending to 0 and ends the flow. A failure at any
		// reply ends the flow early with result -1.
		if (--mPending > 0 && result == 0) return;
		mPending = 0;
		// Read before the reset so the switch below still knows which flow ended, while the device
		// is already ready when the callback runs.
		STATE_MACHINE state = getCurState();
		resetStateToReady();
		switch (state) {
			case INITIAL:
				mIsInitialDone = result == 0;
				mCallback.onDeviceInitialResponse(result, null, null);
				break;
			case SET_PARAMETER:
				// Caches the value that was sent, under the camera's setting number, so
				// toGetDeviceParaInfoAt shows it without another 3014 round trip.
				if (result == 0) mInfo.mDeviceParaInfoMap.put(mConvMap.commonToSelfValue_ParaId(mParaId), mParaSelfValue);
				mCallback.onSetDeviceParaResponse(result, mParaId, null, null);
				break;
			case START_CAP:
				// START_CAP sends one command, so this response is the 1001 reply and its capture
				// path goes to the app.
				mCallback.onStartCaptureResponse(result, response.mCapture.mFPath, null);
				break;
			case START_REC:
				// A recording time of 0 marks a recording in progress; STOP_REC sets it back to -1
				// whatever the result.
				if (result == 0) mInfo.mRecordingTime = 0;
				mCallback.onStartRecordResponse(result, null, null);
				break;
			case STOP_REC:
				mInfo.mRecordingTime = -1;
				mCallback.onStopRecordResponse(result, null, null);
				break;
			case SWITCH_MODE_CAPTURE:
			case SWITCH_MODE_MOVIE:
				mCallback.onSwitchOpModeResponse(result, mOpMode, null, null);
				break;
			case SWITCH_MODE_PB:
				mCallback.onSwitchToPlaybackModeResponse(result, null, null);
				break;
			case SET_SSIDPWD:
			case SET_PWD:
				mCallback.onSetSSIDorPWDResponse(result, 2, null, null);
				break;
			case DO_FORMAT:
				mCallback.onDoFormatResponse(result, null, null);
				break;
			case DO_RESETSYS:
				mCallback.onDoResetResponse(result, null, null);
				break;
			case KEEP_ALIVE:
				mCallback.onKeepAliveResponse(result, null, null);
				break;
			case DELETE_FILE:
				mCallback.onDeleteFileResponse(result, null, null);
				break;
			case GET_FILELIST:
				mCallback.onGetFileListResponse(result, null, null);
				break;
			case GET_MOV_DURATION:
				if (result == 0) {
					// The movie info is duration:width:height; for example "120:3840:1920" reports
					// a duration of 120, a width of 3840 and a height of 1920, along with the
					// asked path.
					String[] movInfo = mInfo.mMovieInfo.split(":");
					mCallback.onGetMovInfoResponse(0, Integer.valueOf(movInfo[0]), Integer.valueOf(movInfo[1]),
							Integer.valueOf(movInfo[2]), mFilePath, null);
				} else {
					mCallback.onGetMovInfoResponse(-1, 0, -1, -1, null, null);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onServerConnection(final int code) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null) return;
				// Only code 16384 counts as connected; every other code is reported as a
				// disconnection.
				if (code == 16384) mCallback.onDeviceConnection(null, null);
				else mCallback.onDeviceDisconnection(null, null);
			}
		});
	}

	@Override
	public void onStatusNotify(final int cmd, final int status) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) mCallback.onDeviceSysNotification(mConvMap.selfToCommonValue_SysNotification(status), cmd, null);
			}
		});
	}

	@Override
	protected boolean sendCmd_InitialDevice() {
		// Initialisation reads the firmware, command list, settings, battery, free photos, record
		// time left and SSID. The initial callback fires after the 3029 reply, or earlier on a
		// failure.
		return send(STATE_MACHINE.INITIAL, new int[]{3012, 3002, 3014, 3019, 1003, 2009, 3029}, null, null);
	}

	@Override
	protected boolean sendCmd_SwitchOpMode(int opMode) {
		mOpMode = opMode;
		// Modes 13 and above, except 17, switch the camera to movie (par 1); all others switch it
		// to photo (par 0). For example, 13 gives movie, while 17 and 5 give photo.
		boolean movie = opMode >= 13 && opMode != 17;
		return send(movie ? STATE_MACHINE.SWITCH_MODE_MOVIE : STATE_MACHINE.SWITCH_MODE_CAPTURE, new int[]{3001}, movie ? 1 : 0, null);
	}

	@Override
	protected boolean sendCmd_SwitchToPlaybackMode() {
		return send(STATE_MACHINE.SWITCH_MODE_PB, new int[]{3001}, 2, null);
	}

	@Override
	protected boolean sendCmd_SwitchToPlaybackMode(int pbMode) {
		return sendCmd_SwitchToPlaybackMode();
	}

	@Override
	protected boolean sendCmd_StartCapture(AoGpsInfo gpsInfo) {
		return send(STATE_MACHINE.START_CAP, new int[]{1001}, null, null);
	}

	@Override
	protected boolean sendCmd_StopCapture() {
		// Commands without a camera counterpart return false and send nothing; the same holds for
		// PIV, zoom and focus below.
		return false;
	}

	@Override
	protected boolean sendCmd_StartRecord() {
		return send(STATE_MACHINE.START_REC, new int[]{2001}, 1, null);
	}

	@Override
	protected boolean sendCmd_StartRecord(AoGpsInfo gpsInfo) {
		return sendCmd_StartRecord();
	}

	@Override
	protected boolean sendCmd_StopRecord() {
		return send(STATE_MACHINE.STOP_REC, new int[]{2001}, 0, null);
	}

	@Override
	protected boolean sendCmd_StartPIV(AoGpsInfo gpsInfo) {
		return false;
	}

	@Override
	protected boolean sendCmd_SetDeviceParameter(int paraId, int value) {
		// Rejected before anything is sent if the 3002 reply did not list this setting.
		if (!toCheckSupportFuncAt(mConvMap.paraIDtoSupportID(paraId))) return false;
		mParaId = paraId;
		mParaSelfValue = mConvMap.CommonToSelfValue_At(paraId, value);
		return send(STATE_MACHINE.SET_PARAMETER, new int[]{mConvMap.commonToSelfValue_ParaId(paraId)}, mParaSelfValue, null);
	}

	@Override
	protected boolean sendCmd_SetDeviceSSIDPWD(String ssid, String pwd) {
		if (mWifi == null) return false;
		setStateTo(STATE_MACHINE.SET_SSIDPWD);
		// Three replies are expected; the final 3029 read-back refreshes mInfo.mSSID before the
		// callback fires.
		mPending = 3;
		mWifi.ExecuteCmd(3003, null, ssid);
		mWifi.ExecuteCmd(3004, null, pwd);
		// read back from the camera
		mWifi.ExecuteCmd(3029, null, null);
		return true;
	}

	@Override
	protected boolean sendCmd_SetDevicePWD(String pwd) {
		return send(STATE_MACHINE.SET_PWD, new int[]{3004}, null, pwd);
	}

	@Override
	protected boolean sendCmd_DoZoom(AoDeviceConstant._CST_ZOOM_TELE_WIDE zoomTeleWide) {
		return false;
	}

	@Override
	protected boolean sendCmd_SetFocus(int x, int y) {
		return false;
	}

	@Override
	protected boolean sendCmd_Format() {
		return send(STATE_MACHINE.DO_FORMAT, new int[]{3010}, 1, null);
	}

	@Override
	protected boolean sendCmd_ResetSys() {
		return send(STATE_MACHINE.DO_RESETSYS, new int[]{3011}, null, null);
	}

	@Override
	protected boolean sendCmd_GetFileListWithCount(int count) {
		// Kept for the 3015 reply, which trims the list to this many of the latest files.
		mListCount = count;
		return send(STATE_MACHINE.GET_FILELIST, new int[]{3015}, null, null);
	}

	@Override
	protected boolean sendCmd_GetAllFileList() {
		return sendCmd_GetFileListWithCount(-1);
	}

	@Override
	protected boolean sendCmd_DeleteFile(AoDeviceDscFile file) {
		return file != null && send(STATE_MACHINE.DELETE_FILE, new int[]{4003}, null, file.getFullPath());
	}

	@Override
	protected boolean sendCmd_GetMovDuration(AoDeviceDscFile file) {
		if (file == null) return false;
		mFilePath = file.getFullPath();
		return send(STATE_MACHINE.GET_MOV_DURATION, new int[]{4005}, null, mFilePath);
	}

	@Override
	protected boolean sendCmd_KeepAlive() {
		return send(STATE_MACHINE.KEEP_ALIVE, new int[]{3016}, null, null);
	}

	@Override
	protected AoDeviceFocusInfo toGetFocusInfo() {
		return null;
	}

	@Override
	protected int[] toGetSupportList() {
		// A copy, so callers cannot change the list that toCheckSupportFuncAt checks.
		return mSupportList.clone();
	}

	@Override
	protected int toGetDeviceModelType() {
		return 16;
	}

	@Override
	protected String toGetLiveViewUrl() {
		return null;
	}

	@Override
	protected AoDeviceDscFile[] toGetPBFileList() {
		// Empty until a file list has been received.
		return mInfo.mFileList.toArray(new AoDeviceDscFile[0]);
	}

	@Override
	protected int[] toGetPBModeList() {
		return new int[]{0};
	}

	@Override
	protected boolean toCheckSupportFuncAt(int id) {
		for (int s : mSupportList) if (s == id) return true;
		return false;
	}

	@Override
	protected AoDeviceOpModeInfo toGetOpModeInfo() {
		// Reports the last requested mode, with 0 and 13 as the choices.
		return new AoDeviceOpModeInfo(mOpMode, new int[]{0, 13});
	}

	@Override
	protected AoDeviceParaInfo toGetDeviceParaInfoAt(int paraId) {
		// A setting that is unsupported, or that no reply has reported, comes back with only its
		// id.
		if (!toCheckSupportFuncAt(mConvMap.paraIDtoSupportID(paraId))) return new AoDeviceParaInfo(paraId);
		Integer self = mInfo.mDeviceParaInfoMap.get(mConvMap.commonToSelfValue_ParaId(paraId));
		if (self == null) return new AoDeviceParaInfo(paraId);
		return new AoDeviceParaInfo(paraId, mConvMap.selfToCommonValue_At(paraId, self), AoDeviceParaInfo.PARA_STATUS.VISIBLE);
	}

	@Override
	protected AoDeviceZoomInfo toGetZoomInfo() {
		return null;
	}

	@Override
	protected AoDeviceStatusInfo toGetDeviceStatusInfo() {
		// Battery usage is derived from the level. The recording time stays -1 except during a
		// recording started through this device.
		return new AoDeviceStatusInfo(mInfo.mBatteryLevel, mConvMap.selfToCommonValue_BatteryUsage(mInfo.mBatteryLevel), 0,
				(int) mInfo.mFreePicNum, (int) mInfo.mMaxRecordTime, 0, (int) mInfo.mRecordingTime, 0, 0, 0, 0, 0, -1);
	}

	@Override
	protected String toGetDeviceSSID() {
		// Comes from the 3029 reply; it is empty before that reply arrives.
		return mInfo.mSSID.SSID;
	}

	@Override
	protected String toGetDevicePWD() {
		return mInfo.mSSID.PassPhrase;
	}

	@Override
	protected String toGetDeviceProductName() {
		return "NT9666x";
	}

	@Override
	protected String toGetDeviceFWVersion() {
		return mInfo.mFWVersion;
	}

	@Override
	protected cAoExifInfo toGetExifInfo(String filePath) {
		// Each call creates a new parser for the given file.
		return new AoExifParser_nt9666x().ExifParse(filePath);
	}
}
