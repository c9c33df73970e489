/*
 * Drives AoDeviceManager against a test camera of model NT through CameraTestBase: settings,
 * capture, recording, SSID, file listing and download, movie info, deletion, split notifications
 * and a dropped link. Each step sends a command and awaits its callback event. It then checks the
 * manager's cached state or the arguments recorded in last. Card files come from
 * MediaMetadataTest's and CameraFilesTest's builders, and local EXIF reads are checked with
 * MediaMetadataTest.opened.
 */
package com.ao.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NtCameraTest extends CameraTestBase {
    @Test
    public void connectsInitialisesSetsCapturesAndHearsAnNtCamera() throws Exception {
        connect("NT", true);
        assertEquals("NT1.0.0", manager.aoDeviceGetFWVersion());
        assertEquals(-1, manager.aoDeviceGetStatusInfo().getRecordingTime());
        // EV, setting 1, is listed under its support id 0
        assertTrue(manager.aoDeviceCheckSupportFuncAt(0));
        // a setting the camera does not list: not supported, and setting it fails
        assertEquals(AoDeviceParaInfo.PARA_STATUS.NOTSUPPORT, manager.aoDeviceGetParaInfoAt(7).getParaStatus());
        assertEquals(AoDeviceManager.ResultCode_fail, manager.SendCommandSetDevicePara(7, 1));
        assertEquals(30, manager.aoDeviceGetParaInfoAt(1).getParaCurValue());
        // Setting 1 goes from 30 to 36; the new value is read only after the response has been
        // awaited.
        manager.SendCommandSetDevicePara(1, 36);
        await("onSetDeviceParaResponse:0");
        assertEquals(36, manager.aoDeviceGetParaInfoAt(1).getParaCurValue());

        // the last photo: the camera notifies that none is left (1, of the capture 1001), and of the EV change nothing
        camera.set("mDeviceStstus.captureNumber", "1");
        manager.SendCommandStartCapture(null);
        await("onStartCaptureResponse:0");
        // The response's second argument is a camera path. Dropping everything up to its last
        // slash gives the name looked for in the card folder.
        assertTrue(new File(camera.media, String.valueOf(last.get("onStartCaptureResponse")[1]).replaceAll(".*/", "")).exists());
        assertEquals(0, manager.aoDeviceGetStatusInfo().getCaptureNumber());
        await("onDeviceSysNotification:1");
        assertEquals(1001, last.get("onDeviceSysNotification")[1]);
        // await removed the one expected notification, so any other notification left in the list
        // fails here.
        assertFalse(events.toString(), events.toString().contains("onDeviceSysNotification"));

        manager.SendCommandStartRecord(null);
        await("onStartRecordResponse:0");
        // a second start is refused while the camera records
        manager.SendCommandStartRecord(null);
        await("onStartRecordResponse:-1");
        // The expected value is 0 while recording, against -1 before recording started.
        assertEquals(0, manager.aoDeviceGetStatusInfo().getRecordingTime());

        assertEquals(AoDeviceManager.ResultCode_Success, manager.SendCommandSetDeviceSSID("ride-cam"));
        await("onSetSSIDorPWDResponse:0");
        assertEquals("ride-cam", manager.aoDeviceGetSSID());
        // Changing the SSID leaves the pass phrase as it was.
        assertEquals("12345678", manager.aoDeviceGetPWD());
    }

    @Test
    public void listsGivesMovieInfoAndDeletesFilesOfAnNtCamera() throws Exception {
        connect("NT", true);
        File photo = put("IMG0001.JPG", MediaMetadataTest.jpeg(false, "360CAM", new byte[0]));
        put("IMG0002.JPG", MediaMetadataTest.jpeg(true, "360CAM", new byte[0]));
        File movie = put("MOV0003.MP4", CameraFilesTest.movie());
        File thumbnail = put("MOV0003.THM", MediaMetadataTest.jpeg(false, "360CAM", new byte[0]));
        manager.SendCommandGetAllFiles();
        await("onGetFileListResponse:0");
        AoDeviceDscFile[] files = manager.aoDeviceGetFileList();
        // Four files are put, but three are listed: the .THM comes back only as the movie's
        // thumbnail.
        assertEquals(3, files.length);
        assertEquals(photo.length(), files[0].getFileSize());
        assertEquals(movie.length(), files[2].getFileSize());
        assertEquals(AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_PHOTO, files[0].getFileType());
        assertEquals(AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_VIDEO, files[2].getFileType());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), CameraFilesTest.fetch(files[0].getDownloadPathRaw()));
        assertArrayEquals(Files.readAllBytes(thumbnail.toPath()), CameraFilesTest.fetch(files[2].getDownloadPathThm()));

        manager.SendCommandGetMovInfo(files[2]);
        await("onGetMovInfoResponse:0");
        // Response arguments 1 to 3 must be the movie's duration in seconds, then 1280 and 640.
        assertArrayEquals(new Object[]{CameraFilesTest.SECONDS, 1280, 640}, Arrays.copyOfRange(last.get("onGetMovInfoResponse"), 1, 4));
        // the movie's thumbnail (the parser adds ?custom=1&cmd=4001 to the raw path), parsed by the NT EXIF parser
        assertEquals(CameraFilesTest.SECONDS, manager.aoDeviceGetExifInfo(files[2].getDownloadPathRaw()).mVideoTime);
        manager.SendCommandDeleteFile(files[0]);
        await("onDeleteFileResponse:0");
        assertFalse(photo.exists());
    }

    @Test
    public void keepsTheWifiPassPhraseOfAnNtCameraOutOfTheLog() throws Exception {
        connect("NT", true);
        assertEquals("12345678", manager.aoDeviceGetPWD());
        // Every message logged during connection and initialisation is searched for the pass
        // phrase.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("12345678"));
    }

    @Test
    public void hearsSplitNotificationsAndALostLinkOfAnNtCamera() throws Exception {
        connect("NT", true);
        // each capture leaves no photo; its notification comes in two parts
        for (int i = 0; i < 2; i++) {
            camera.set("mDeviceStstus.captureNumber", "1");
            manager.SendCommandStartCapture(null);
            await("onStartCaptureResponse:0");
            await("onDeviceSysNotification:1");
        }
        // Dropping the link must produce a disconnection callback without any command being sent.
        camera.resetLink();
        await("onDeviceDisconnection:null");
    }

    @Test
    public void readsLocalFilesExifOfAnNtCameraAndLetsGoOfThem() throws Exception {
        connect("NT", false);
        File empty = folder.newFile("empty.jpg");
        File series = folder.newFile("series.jpg");
        Files.write(series.toPath(), MediaMetadataTest.jpeg(false, "SL360", new byte[0]));
        File movie = folder.newFile("movie.mp4");
        Files.write(movie.toPath(), MediaMetadataTest.mp4(new byte[0]));
        // An empty file, a series JPEG and an MP4 must each be released once their EXIF has been
        // read.
        for (File file : new File[]{empty, series, movie}) {
            manager.aoDeviceGetExifInfo(file.getPath());
            assertEquals(file.getName(), 0, MediaMetadataTest.opened(file.getPath()));
        }
        // a file that is not there gives no information
        assertEquals(-1, manager.aoDeviceGetExifInfo(new File(folder.getRoot(), "gone.jpg").getPath()).mVideoTime);
    }
}
