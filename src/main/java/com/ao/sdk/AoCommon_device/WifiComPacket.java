package com.ao.sdk.AoCommon_device;

/**
 * The commands of the camera's command channel (see WifiComm for how they travel). The last
 * three are not sent to the camera: WifiComm fetches their URL over HTTP.
 */
public interface WifiComPacket {
	enum WIFIAPP_CMD {
		sendAppStatusJNI, sendMobileDeviceNameJNI, getDSCStatusJNI, getDSCParamJNI, getDSCKeyJNI,
		getDSCPrivateProfileJNI, getUpdateFWInfoJNI, setDateTimeJNI,
		setCaptureModeJNI, setLiveStreamJNI, setCapOpModeJNI, setRecordModeJNI, setRecordLoopModeJNI,
		setDSCPlaybackModeJNI, setDSCPlaybackModeStillJNI, setDSCPlaybackModeMovieJNI,
		setGpsInfoJNI, captureImageJNI, stopCaptureImageJNI, startRecordingJNI, stopRecordingJNI,
		setEVJNI, setISOJNI, setShutterJNI, setApertureJNI, setPeriodCapJNI, setTimeLapseRecJNI,
		setWhiteBalanceModeJNI, setFlashJNI, setImageSizeJNI, setVideoSizeJNI, setImgQualityJNI, setFovJNI,
		setColorFilterJNI, setSceneJNI, setSelfCapModeJNI, setBlinkJNI, setAscnJNI, setAspectRatioJNI,
		setFaceDetectJNI, setSaveRawJNI, setAinmalCapJNI, setBurstCaptureJNI, LoopRecordCameraJNI,
		setMotionDetectJNI, setUnfoldModeJNI, setGSensorNotificationJNI, setEISJNI, setOISJNI,
		setNightViewJNI, setDateTimePrintJNI, powerOffCameraJNI, wifiPowerOffCameraJNI, setLensModeJNI,
		setWindCutJNI, setVolumeJNI,
		setLensJNI, setDSCPasswordJNI, setTouchFocusJNI, formatSDCardJNI, resetCameraJNI, appNotifyJNI,
		requestCloseWifi, deleteFileJNI,
		WIFIAPP_CMD_FILELIST, WIFIAPP_CMD_GETMOVINFO, WIFIAPP_CMD_GETMOVINFOXML
	}
}
