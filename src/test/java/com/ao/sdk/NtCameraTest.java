package com.ao.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ao.sdk.nt9660x_device.ConvertMap;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NtCameraTest extends CameraTestBase {
    @Test
    public void connectsInitialisesSetsCapturesAndHearsAnNtCamera() throws Exception {
        connect("NT", true);
        assertEquals("NT1.0.0", manager.aoDeviceGetFWVersion());
        assertEquals(-1, manager.aoDeviceGetStatusInfo().getRecordingTime());
        assertTrue(manager.aoDeviceCheckSupportFuncAt(9));
        // a setting the camera does not list: not supported, and setting it fails
        assertEquals(AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT, manager.aoDeviceGetParaInfoAt(7).getParaStatus());
        assertEquals(AoDeviceManager.ResultCode_fail, manager.SendCommandSetDevicePara(7, 1));
        assertEquals(30, manager.aoDeviceGetParaInfoAt(1).getParaCurValue());
        manager.SendCommandSetDevicePara(1, 36);
        await("onSetDeviceParaResponse:0");
        assertEquals(36, manager.aoDeviceGetParaInfoAt(1).getParaCurValue());
        // the camera's notification of the new value (its own EV value, 2005)
        await("onDeviceSysNotification:" + new ConvertMap().selfToCommonValue_SysNotification(camera.ntSettings.get(2005)));
        assertEquals(2005, last.get("onDeviceSysNotification")[1]);

        manager.SendCommandStartCapture(null);
        await("onStartCaptureResponse:0");
        assertTrue(new File(camera.media, String.valueOf(last.get("onStartCaptureResponse")[1]).replaceAll(".*\\\\", "")).exists());
        assertEquals(Integer.parseInt(camera.get("mDeviceStstus.captureNumber")), manager.aoDeviceGetStatusInfo().getCaptureNumber());

        assertEquals(AoDeviceManager.ResultCode_Success, manager.SendCommandSetDeviceSSID("ride-cam"));
        await("onSetSSIDorPWDResponse:0");
        assertEquals("ride-cam", manager.aoDeviceGetSSID());
        assertEquals("12345678", manager.aoDeviceGetPWD());
    }

    @Test
    public void listsGivesMovieInfoAndDeletesFilesOfAnNtCamera() throws Exception {
        connect("NT", true);
        File photo = put("IMG0001.JPG", MediaMetadataTest.jpeg(false, "360CAM", new byte[0]));
        put("IMG0002.JPG", MediaMetadataTest.jpeg(true, "360CAM", new byte[0]));
        File movie = put("MOV0003.MP4", CameraFilesTest.movie());
        put("MOV0003.THM", MediaMetadataTest.jpeg(false, "360CAM", new byte[0]));
        manager.SendCommandGetAllFiles();
        await("onGetFileListResponse:0");
        AoDeviceDscFile[] files = manager.aoDeviceGetFileList();
        assertEquals(3, files.length);
        assertEquals(photo.length(), files[0].getFileSize());
        assertEquals(movie.length(), files[2].getFileSize());

        manager.SendCommandGetMovInfo(files[2]);
        await("onGetMovInfoResponse:0");
        assertArrayEquals(new Object[]{CameraFilesTest.SECONDS, 1280, 640}, Arrays.copyOfRange(last.get("onGetMovInfoResponse"), 1, 4));
        // the movie's thumbnail (its file URL with ?custom=1&cmd=4001), parsed by the NT EXIF parser
        assertEquals(CameraFilesTest.SECONDS, manager.aoDeviceGetExifInfo("http://127.0.0.1" + files[2].getFullPath()).mVideoTime);
        manager.SendCommandDeleteFile(files[0]);
        await("onDeleteFileResponse:0");
        assertFalse(photo.exists());
    }
}
