/*
 * Drives AoDeviceManager against the test camera from CameraTestBase under Robolectric: each test
 * connects a model by name, sends a command, waits for the matching callback and then checks the
 * manager's cached state or the camera's own fields through camera.get. The tests cover a common
 * camera (DC169), a DV139 and a DV138, plus model cloning and the discovery timer. Requests and
 * awaits alternate because a command sent while a reply is pending comes back as ResultCode_Busy,
 * as the para and capture steps show.
 */
package com.ao.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AoDeviceManagerTest extends CameraTestBase {

    @Test
    public void discoversConnectsAndInitialisesACommonCamera() throws Exception {
        connect("DC169", false);
        // Connecting alone only makes the device online; it becomes initiated after
        // SendCommandDeviceInitial's reply, and the getters below read what that reply filled in.
        assertEquals(AoDeviceConstant._CST_DEVICE_STATUS.CST_DEVICE_ONLINE, manager.aoDeviceConnectStatus());
        manager.SendCommandDeviceInitial();
        await("onDeviceInitialResponse:0");
        assertEquals(AoDeviceConstant._CST_DEVICE_STATUS.CST_DEVICE_INITIATED, manager.aoDeviceConnectStatus());
        assertEquals("StandInCam", manager.aoDeviceGetSSID());
        assertEquals("12345678", manager.aoDeviceGetPWD());
        assertEquals("StandIn", manager.aoDeviceGetProductName());
        assertEquals(9, manager.aoDeviceGetModelType());
        assertEquals("1.0.0", manager.aoDeviceGetFWVersion());
        assertTrue(manager.aoDeviceCheckSupportFuncAt(51));
        assertEquals(100, manager.aoDeviceGetStatusInfo().getCaptureNumber());
        assertEquals(10, manager.aoDeviceGetZoomInfo().getMaxOptStep());

        // the Wi-Fi name alone: sent with the current password, then read back from the camera
        assertEquals(AoDeviceManager.ResultCode_Success, manager.SendCommandSetDeviceSSID("ride-cam"));
        await("onSetSSIDorPWDResponse:0");
        assertEquals("ride-cam", manager.aoDeviceGetSSID());
        assertEquals("12345678", manager.aoDeviceGetPWD());

        // The link is cut from the camera side, and the manager reports it as a disconnection with
        // a null argument.
        camera.dropLink();
        await("onDeviceDisconnection:null");
    }

    @Test
    public void settingsAndUpkeepOnADV139() throws Exception {
        connect("DV139", true);
        // Para 9 starts at 0; the second set is refused as Busy while the first is pending, so the
        // value read afterwards is 2, not 1.
        assertEquals(0, manager.aoDeviceGetParaInfoAt(9).getParaCurValue());
        assertEquals(AoDeviceManager.ResultCode_Success, manager.SendCommandSetDevicePara(9, 2));
        assertEquals(AoDeviceManager.ResultCode_Busy, manager.SendCommandSetDevicePara(9, 1));
        await("onSetDeviceParaResponse:0");
        await("onDeviceParaNotification:9");
        assertEquals(2, manager.aoDeviceGetParaInfoAt(9).getParaCurValue());
        // Checks that the camera side changed too, not only the manager's cache.
        assertEquals("4", camera.get("mWiFiInfo.cap_size.value"));
        // a value the camera does not offer fails
        manager.SendCommandSetDevicePara(9, 5);
        await("onSetDeviceParaResponse:-1");

        manager.SendCommandSetDevicePWD("secret99");
        await("onSetSSIDorPWDResponse:0");
        manager.SendCommandSetSSIDorPWD("NewCam", "newpass1");
        await("onSetSSIDorPWDResponse:0");
        assertEquals("NewCam", manager.aoDeviceGetSSID());
        assertEquals("newpass1", camera.get("mPrivateProfile.passwd"));

        // After mode 13, switching to playback leaves the current operating mode at -1.
        manager.SendCommandSwitchOpMode(13);
        await("onSwitchOpModeResponse:0");
        assertEquals(13, manager.aoDeviceGetOperationMode().getCurOperatingMode());
        manager.SendCommandSwitchToPlaybackMode();
        await("onSwitchToPlaybackModeResponse:0");
        assertEquals(-1, manager.aoDeviceGetOperationMode().getCurOperatingMode());
        manager.SendCommandKeepAlive();
        await("onKeepAliveResponse:0");
        // a reply that comes while no callback is registered is dropped
        IDeviceManagerResponse callback = manager.mCallback;
        manager.registerCallback(null);
        manager.SendCommandKeepAlive();
        // Pumps the main looper in 10 ms steps, at most 500 times (about 5 s), until the device is
        // no longer busy; without this the format command below could be refused as Busy.
        for (int i = 0; i < 500 && manager.mCurDevice.isBusy(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        manager.registerCallback(callback);
        manager.SendCommandDoFormat();
        await("onDoFormatResponse:0");
        manager.SendCommandDoReset();
        await("onDoResetResponse:0");
        // After the reset the camera's SSID is again the name the first test reads right after
        // initialising.
        assertEquals("StandInCam", camera.get("mPrivateProfile.ssid"));
        manager.SendCommandCloseDeviceWifi();
        await("onCloseDeviceWifiResponse:0");
        // Closing the Wi-Fi yields both the response and a disconnection.
        await("onDeviceDisconnection:null");
    }

    @Test
    public void aModelClonesWithItsNetMaskAndSsidUnset() throws Exception {
        // Only the model name is set, so this checks that the copy keeps it and leaves the unset
        // net mask and SSID null.
        AoCamModel model = new AoCamModel();
        model.setModelName("DV139");
        AoCamModel copy = model.clone();
        assertEquals("DV139", copy.getModelName());
        assertNull(copy.getNetMask());
        assertNull(copy.getDeviceSSID());
    }

    @Test
    public void captureRecordZoomAndFocusOnAPana() throws Exception {
        connect("DV138", true);
        // The first capture is accepted and a second one at once is Busy; one shot leaves the
        // camera's count at 99.
        assertEquals(AoDeviceManager.ResultCode_Success, manager.SendCommandStartCapture(null));
        assertEquals(AoDeviceManager.ResultCode_Busy, manager.SendCommandStartCapture(null));
        await("onStartCaptureResponse:0");
        assertEquals("99", camera.get("mDeviceStstus.captureNumber"));

        manager.SendCommandStartRecord();
        await("onStartRecordResponse:0");
        await("onDeviceStatusNotification:1");
        manager.SendCommandStartPIV(new AoGpsInfo(1, 2, 3));
        await("onStartPIVResponse:0");
        manager.SendCommandStopRecord();
        await("onStopRecordResponse:0");
        // Once recording stops, the recording time reads -1.
        assertEquals(-1, manager.aoDeviceGetStatusInfo().getRecordingTime());

        manager.SendCommandSetZoom(AoDeviceConstant._CST_ZOOM_TELE_WIDE.CST_ZOOM_TELE);
        await("onSetZoomResponse:0");
        await("onDeviceZoomStatusNotification:null");
        // TELE moves the optical step to 1, seen after both the response and the zoom
        // notification.
        assertEquals(1, manager.aoDeviceGetZoomInfo().getCurOptStep());
        manager.SendCommandSetFocus(40, 60);
        await("onSetFocusResponse:0");
        assertEquals(60, manager.aoDeviceGetFocusInfo().getFocusY());

        // the camera is full although the phone still counts free space
        camera.set("mDeviceStstus.captureNumber", "0");
        manager.SendCommandStartCapture(null);
        await("onStartCaptureResponse:3");
        // now the phone knows: no request, a notification instead
        assertEquals(AoDeviceManager.ResultCode_fail, manager.SendCommandStartCapture(null));
        await("onDeviceSysNotification:1");

        // A raw tab-separated notification from the camera ends the connection; the playback mode
        // list stays readable afterwards.
        camera.send("N\t3003\t-1");
        await("onDeviceDisconnection:null");
        assertArrayEquals(new int[]{1, 2}, manager.aoDeviceGetPlaybackModeList());
    }

    /** The JVM's timer threads ("Timer-N"); the SDK's discovery runs one. */
    static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) timers.add(t);
        return timers;
    }

    @Test
    public void discoveryEndsItsTimerWhenTheCameraIsFound() throws Exception {
        // Timers alive before connecting are left out so only threads started by discovery are
        // checked; each must have ended within 2 s of join.
        Set<Thread> before = timers();
        connect("DC169", false);
        for (Thread t : timers()) {
            if (before.contains(t)) continue;
            t.join(2000);
            assertFalse(t.getName(), t.isAlive());
        }
    }
}
