/*
 * Runs one whole session with a DV139 test camera and prints what comes back: connect and
 * initialise, read status, change setting 9, capture, record about two seconds, list the files and
 * read the last file's thumbnail EXIF. Each command is followed by await on its response, so the
 * steps run in order.
 */
package com.ao.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK example: drives AoDeviceManager against the stand-in camera and prints what comes back.
 * Run: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample extends CameraTestBase {
    @Test
    public void run() throws Exception {
        connect("DV139", true);
        System.out.println("connected: " + manager.aoDeviceGetProductName() + " fw " + manager.aoDeviceGetFWVersion()
                + ", " + manager.aoDeviceConnectStatus() + ", ssid " + manager.aoDeviceGetSSID());
        System.out.println("photos left: " + manager.aoDeviceGetStatusInfo().getCaptureNumber()
                + ", image size: " + manager.aoDeviceGetParaInfoAt(9).getParaCurValue());
        manager.SendCommandSetDevicePara(9, 1);
        await("onSetDeviceParaResponse:0");
        System.out.println("image size now: " + manager.aoDeviceGetParaInfoAt(9).getParaCurValue());
        manager.SendCommandStartCapture(null);
        await("onStartCaptureResponse:0");
        manager.SendCommandStartRecord();
        await("onStartRecordResponse:0");
        // The recording lasts two seconds, so the movie has some length.
        Thread.sleep(2000);
        manager.SendCommandStopRecord();
        await("onStopRecordResponse:0");
        manager.SendCommandGetAllFiles();
        await("onGetFileListResponse:0");
        AoDeviceDscFile[] files = manager.aoDeviceGetFileList();
        for (AoDeviceDscFile file : files) {
            System.out.println("file: " + file.getFileName() + " " + file.getFileType() + " " + file.getMovieDuration() + " s, "
                    + file.getDownloadPathRaw() + ", thumbnail " + file.getDownloadPathThm());
        }
        // The last listed file is taken as the movie, and its thumbnail's download path goes to
        // the EXIF reader.
        AoDeviceDscFile movie = files[files.length - 1];
        cAoExifInfo exif = manager.aoDeviceGetExifInfo(movie.getDownloadPathThm());
        System.out.println("EXIF of " + movie.getFileName() + ": model " + exif.mModelName.trim() + ", file type " + exif.mFileType
                + " (1 = video), duration " + exif.mVideoTime + " s, unfold mode " + exif.mUnfoldMode);
    }
}
