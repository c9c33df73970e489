package com.ao.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK example: drives AoDeviceManager against the stand-in camera and prints what comes back.
 * Run: mvn -B -q -o -DbuildDir=target-sdk test -Dtest=SdkExample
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
        manager.SendCommandGetAllFiles();
        await("onGetFileListResponse:0");
        for (AoDeviceDscFile file : manager.aoDeviceGetFileList()) {
            System.out.println("file: " + file.getFullPath() + " " + file.getFileType() + " " + file.getDownloadPathRaw());
        }
        cAoExifInfo exif = manager.aoDeviceGetExifInfo(manager.aoDeviceGetFileList()[0].getDownloadPathThm());
        System.out.println("EXIF: model " + exif.mModelName + ", file type " + exif.mFileType + ", unfold " + exif.mUnfoldMode);
    }
}
