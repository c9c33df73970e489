package com.ao.sdk.AoCommon_device;

/**
 * Callback interface through which a camera device reports discovery,
 * status, parameter changes, system messages and command responses.
 */
public interface AoDeviceInterface {

    /**
     * Search result processing API.<br>
     *     It notifies the external program about a discovered camera.   <br>
     *     It also provides information about DSC, connection information and   <br>
     *     information previously provided
     * @param mModelInfo
     */
    void onCameraDiscovered(AoModelInfo mModelInfo);

    /**
     * Camera status change process -API.   <br>
     *     It will detect changes in device status or system messages and notify the   <br>
     *     interface. It returns Changed status flag and status.
     * @param mDeviceStatus
     * @param mChangedFlag
     */
    void onCameraStatusChange(AoDeviceStatus mDeviceStatus , int mChangedFlag);

    /**
     * Camera system message processing API.
     * @param mSystemMsg
     */
    void onCameraSystemMessage(int mSystemMsg );

    /**
     * Camera sequential response status processing API.
     *    It reports the result of a command sent by external programs.
     *    The payload may include more information.
     *
     * @param mResultCode
     * @param mCmd
     * @param param1
     */
    void onResponseFromCamera(int mResultCode , int mCmd, Object param1);

    /**
     * Parameter settings change notification API.    <br>
     *     When some parameters are modified, it will be notified through this API.
     *
     * @param mWiFiGroupInfo
     * @param mChangedFlag
     */
    void onCameraParamChange(AoWiFiInfo mWiFiGroupInfo, int mChangedFlag);

}
