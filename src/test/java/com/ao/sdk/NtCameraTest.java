package com.ao.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NtCameraTest extends CameraTestBase {
    @Test
    public void connectsInitialisesSetsCapturesAndHearsAnNtCamera() throws Exception {
        connect("NT", true);
        assertEquals("NT1.0.0", manager.aoDeviceGetFWVersion());
        assertEquals("StandInCam", manager.aoDeviceGetSSID());
        manager.SendCommandSetDevicePara(1, manager.aoDeviceGetParaInfoAt(1).getParaCurValue());
        await("onSetDeviceParaResponse:0");
        manager.SendCommandStartCapture(null);
        await("onStartCaptureResponse:0");
        await("onDeviceSysNotification:" + new com.ao.sdk.nt9660x_device.ConvertMap().selfToCommonValue_SysNotification(0));
    }
}
