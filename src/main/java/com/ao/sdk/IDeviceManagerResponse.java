/*
 * Callback contract through which a device reports back to the app: one method for the answer to
 * each kind of command, plus methods for unsolicited connection, setting, status and system
 * notifications. AoDevice_nt9666x calls these on the thread that built it, once per command flow,
 * after that flow's last reply or its first failure.
 */
package com.ao.sdk;

/**
 * Results and notifications of the current device. The first int of most calls is a result:
 * 0 ok, 1 busy, -1 error, 3 device full (capture, PIV, record).
 */
public interface IDeviceManagerResponse {
    void onDeviceConnection(Object response, Object extra);
    void onDeviceDisconnection(Object response, Object extra);
    void onDeviceInitialResponse(int result, Object response, Object extra);
    void onSwitchOpModeResponse(int result, int opMode, Object response, Object extra);
    void onSwitchToPlaybackModeResponse(int result, Object response, Object extra);
    void onStartCaptureResponse(int result, Object response, Object extra);
    void onStopCaptureResponse(int result, Object response, Object extra);
    void onStartRecordResponse(int result, Object response, Object extra);
    void onStopRecordResponse(int result, Object response, Object extra);
    void onStartPIVResponse(int result, Object response, Object extra);
    void onSetDeviceParaResponse(int result, int paraId, Object response, Object extra);
    void onSetFocusResponse(int result, Object response, Object extra);
    /**
     * AoDevice_nt9666x passes 2 as list both for an SSID-and-passphrase change and for a
     * passphrase-only change.
     */
    void onSetSSIDorPWDResponse(int result, int list, Object response, Object extra);
    void onDoFormatResponse(int result, Object response, Object extra);
    void onDoResetResponse(int result, Object response, Object extra);
    void onDeviceParaNotification(int paraId, Object response, Object extra);
    void onDeviceStatusNotification(int statusId, Object response, Object extra);
    /**
     * AoDevice_nt9666x passes the camera's own command number as response, and the status
     * converted to a common code as type.
     */
    void onDeviceSysNotification(int type, Object response, Object extra);
    void onDeleteFileResponse(int result, Object response, Object extra);
    void onGetFileListResponse(int result, Object response, Object extra);
    void onSetZoomResponse(int result, Object response, Object extra);
    void onDeviceZoomStatusNotification(Object response, Object extra);
    /**
     * In AoDevice_nt9666x, success carries the file's full path as response; failure gives
     * duration 0, width and height -1 and a null response.
     */
    void onGetMovInfoResponse(int result, int duration, int width, int height, Object response, Object extra);
    void onGetDetailInfoResponse(int result, int sdatetime, int duration, int fcc, Object response, Object extra);
    void onGetCalibDataInfoResponse(float centerX, float centerY, float fx, float fy, float cx, float cy);
    void onKeepAliveResponse(int result, Object response, Object extra);
    void onCloseDeviceWifiResponse(int result, Object response, Object extra);
}
