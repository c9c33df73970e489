package com.ao.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.ao.sdk.expanderview.AoExpanderView;
import com.ao.sdk.utility.streaming.AoMJpegPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** File lists, file jobs, EXIF through the device and live view, per device class, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFilesTest extends CameraTestBase {
    final List<Bitmap> frames = new ArrayList<>();
    final AoExpanderView.IExpanderViewCallback view = new AoExpanderView.IExpanderViewCallback() {
        public void onSurfaceCreated(SurfaceTexture texture, Object egl, Object config) {
        }

        public void onDrawFrameEnd(Object gl, Object config) {
        }

        public void onScreenshotTaken(Bitmap image) {
            synchronized (frames) {
                frames.add(image);
            }
        }
    };

    AoDeviceDscFile[] list(int latest) throws Exception {
        int result = latest > 0 ? manager.SendCommandGetLatestFiles(latest) : manager.SendCommandGetAllFiles();
        assertEquals(AoDeviceManager.ResultCode_Success, result);
        await("onGetFileListResponse:0");
        return manager.aoDeviceGetFileList();
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openConnection(Proxy.NO_PROXY).getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Plays the live view until three decoded frames have arrived. */
    void playLiveView(AoMJpegPlayer player) throws Exception {
        player.start(manager.aoDeviceGetLiveViewUrl());
        for (int i = 0; i < 300 && player.getFrame() == null; i++) Thread.sleep(10);
        for (int i = 0; i < 300 && frames.size() < 3; i++) Thread.sleep(10);
        player.stop();
        assertEquals(32, player.getFrame().getWidth());
        assertEquals(16, player.getFrame().getHeight());
    }

    @Test
    public void filesInfoCalibrationExifAndLiveViewOfADV139() throws Exception {
        connect("DV139", true);
        File photo = camera.addFile("IMG0001.JPG");
        File movie = camera.addFile("MOV0002.MP4");
        camera.addFile("MOV0003.MP4");
        AoDeviceDscFile[] files = list(0);
        assertEquals(3, files.length);
        AoDeviceDscFile mov = files[1];
        assertEquals("http://127.0.0.1/DCIM/100MEDIA/MOV0002.MP4", mov.getDownloadPathRaw());
        assertEquals("http://127.0.0.1/DCIM/100MEDIA/MOV0002.MP4?cmd=get&type=THM&dcfIdx=2", mov.getDownloadPathThm());
        assertEquals("http://127.0.0.1/DCIM/100MEDIA/MOV0002.MP4?cmd=get&type=SCN&dcfIdx=2", mov.getDownloadPathScn());
        assertEquals(AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_VIDEO, mov.getFileType());
        assertEquals(AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_PHOTO, files[0].getFileType());
        assertEquals(12, mov.getMovieDuration());
        assertArrayEquals(Files.readAllBytes(movie.toPath()), fetch(mov.getDownloadPathRaw()));
        assertEquals("MOV0003.MP4", list(2)[1].getFileName());

        manager.SendCommandGetMovInfo(mov);
        await("onGetMovInfoResponse:0");
        assertEquals(12, last.get("onGetMovInfoResponse")[1]);
        assertEquals(AoDeviceManager.ResultCode_Success, manager.SendCommandGetDetailInfo(mov));
        await("onGetDetailInfoResponse:0");
        assertEquals(12, mov.getMovieDuration());
        assertEquals(movie.length(), mov.getFileSize());
        assertTrue(mov.getHasAudio());
        manager.SendCommandGetLensCalibDataInfo();
        await("onGetCalibDataInfoResponse:960.0");
        assertEquals(1.5f, last.get("onGetCalibDataInfoResponse")[3]);

        // the movie's thumbnail, fetched and parsed by the device's EXIF parser
        cAoExifInfo exif = manager.aoDeviceGetExifInfo(mov.getDownloadPathThm());
        assertEquals(1, exif.mFileType);
        assertEquals(12, exif.mVideoTime);
        assertEquals(1, exif.mUnfoldMode);

        manager.SendCommandDeleteFile(files[0]);
        await("onDeleteFileResponse:0");
        assertFalse(photo.exists());

        assertEquals("http://127.0.0.1/?cmd=liveview&type=start", manager.aoDeviceGetLiveViewUrl());
        playLiveView(manager.aoGetMJpegPlayer(view));
        assertTrue(frames.size() >= 3);
    }

    @Test
    public void filesMovieInfoExifAndLiveViewOfAPana() throws Exception {
        connect("DV138", true);
        camera.addFile("MOV0254.MP4");
        AoDeviceDscFile mov = list(0)[0];
        assertEquals("http://127.0.0.1/DCIM/100MEDIA/MOV0254.MP4", mov.getDownloadPathRaw());
        assertEquals("http://127.0.0.1/DCIM/100MEDIA/MOV0254.THM", mov.getDownloadPathThm());
        assertEquals("http://127.0.0.1/SCN/100MEDIA/MOV0254.SCN", mov.getDownloadPathScn());
        // asked on the camera's port 9178, whatever digits the name holds
        manager.SendCommandGetMovInfo(mov);
        await("onGetMovInfoResponse:0");
        assertEquals(12, last.get("onGetMovInfoResponse")[1]);
        assertEquals(12, manager.aoDeviceGetExifInfo(mov.getDownloadPathThm()).mVideoTime);
        File local = folder.newFile("local.jpg");
        Files.write(local.toPath(), MediaMetadataTest.jpeg(true, "360CAM", new byte[0]));
        cAoExifInfo exif = manager.aoDeviceGetExifInfo(local.getPath());
        assertEquals("360cam\0", exif.mModelName);
        MediaMetadataTest.assertLensB(exif.mPitch, exif.mYaw, exif.mRoll, exif.mCenterX, exif.mCenterY, exif.mRadius);

        assertEquals("http://127.0.0.1:80", manager.aoDeviceGetLiveViewUrl());
        playLiveView(manager.aoGetMJpegPlayer(view));
        assertTrue(frames.size() >= 3);
        playLiveView(manager.aoDeviceGetSP3604KPlayer());
    }

    @Test
    public void filesMovieInfoAndDeleteOfACommonCamera() throws Exception {
        connect("DC169", true);
        camera.addFile("IMG0001.JPG");
        File movie = camera.addFile("MOV0002.MP4");
        AoDeviceDscFile[] files = list(1);
        assertEquals(1, files.length);
        AoDeviceDscFile mov = files[0];
        String key = "?usr=dscuser&pwd=YOUR_PASSWORD&sid=standin";
        assertEquals("http://127.0.0.1/dcim/100media/mov0002.mp4" + key, mov.getDownloadPathRaw());
        assertEquals("http://127.0.0.1/dcim/100media/mov0002.thm" + key, mov.getDownloadPathThm());
        assertEquals("http://127.0.0.1/scn/100media/mov0002.scn" + key, mov.getDownloadPathScn());
        assertArrayEquals(Files.readAllBytes(movie.toPath()), fetch(mov.getDownloadPathRaw()));
        assertEquals(2, list(0).length);

        manager.SendCommandGetMovInfo(mov);
        await("onGetMovInfoResponse:0");
        assertEquals(12, last.get("onGetMovInfoResponse")[1]);
        assertEquals(1920, last.get("onGetMovInfoResponse")[2]);
        manager.SendCommandDeleteFile(mov);
        await("onDeleteFileResponse:0");
        assertFalse(movie.exists());
        assertEquals(1, list(0).length);
    }
}
