package com.ao.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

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
        assertEquals(30, manager.aoDeviceGetParaInfoAt(1).getParaCurValue());
        manager.SendCommandSetDevicePara(1, 36);
        await("onSetDeviceParaResponse:0");
        assertEquals(36, manager.aoDeviceGetParaInfoAt(1).getParaCurValue());
        manager.SendCommandStartCapture(null);
        await("onStartCaptureResponse:0");
        assertTrue(new File(folder.getRoot(), "DCIM/100MEDIA/" + String.valueOf(last.get("onStartCaptureResponse")[1]).replaceAll(".*\\\\", "")).exists());
        await("onDeviceSysNotification:" + new com.ao.sdk.nt9660x_device.ConvertMap().selfToCommonValue_SysNotification(0));
    }
}
