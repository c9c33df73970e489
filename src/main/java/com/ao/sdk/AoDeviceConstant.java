package com.ao.sdk;

public class AoDeviceConstant {
    public enum _CST_DEVICE_STATUS {CST_DEVICE_OFFLINE, CST_DEVICE_ONLINE, CST_DEVICE_INITIATED}

    public enum _CST_DSC_FILE_TYPE {AO_TYPE_PHOTO, AO_TYPE_VIDEO}

    /** Zoom direction; its ordinal is the value sent to the camera. */
    public enum _CST_ZOOM_TELE_WIDE {CST_ZOOM_STOP, CST_ZOOM_TELE, CST_ZOOM_WIDE}

    /** The camera's zoom type by ordinal. */
    public enum _CST_ZOOM_TYPE {CST_ZOOM_NONE, CST_ZOOM_OPTICAL, CST_ZOOM_DIGITAL, CST_ZOOM_OPTICAL_DIGITAL}
}
