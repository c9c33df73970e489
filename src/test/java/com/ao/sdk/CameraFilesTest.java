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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** File lists, file commands, EXIF through the device and live view, per device class, against the stand-in camera. */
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

    /** Length of the test's movies, as the thumbnail's MakerNote has it (MediaMetadataTest.MAKER_NOTE). */
    static final int SECONDS = 30;

    /** An MP4 of SECONDS (time scale 600) with a 1280x640 track and a sound track. */
    static byte[] movie() {
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        MediaMetadataTest.box(moov, "mvhd", MediaMetadataTest.buffer(100, false).putInt(12, 600).putInt(16, SECONDS * 600).array());
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        MediaMetadataTest.box(video, "tkhd", MediaMetadataTest.buffer(84, false).putInt(76, 1280 << 16).putInt(80, 640 << 16).array());
        MediaMetadataTest.box(moov, "trak", video.toByteArray());
        ByteArrayOutputStream mdia = new ByteArrayOutputStream();
        MediaMetadataTest.box(mdia, "hdlr", MediaMetadataTest.buffer(25, false).position(8).put("soun".getBytes()).array());
        ByteArrayOutputStream sound = new ByteArrayOutputStream();
        MediaMetadataTest.box(sound, "mdia", mdia.toByteArray());
        MediaMetadataTest.box(moov, "trak", sound.toByteArray());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        MediaMetadataTest.box(file, "ftyp", "isom".getBytes());
        MediaMetadataTest.box(file, "moov", moov.toByteArray());
        return file.toByteArray();
    }

    /** A movie and, beside it, its thumbnail: a JPEG whose EXIF says video of SECONDS, unfold mode 5. */
    File putMovie(String name) throws Exception {
        put(name.replace(".MP4", ".THM"), MediaMetadataTest.jpeg(false, "360CAM", new byte[0]));
        return put(name, movie());
    }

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
        File photo = put("IMG0001.JPG", MediaMetadataTest.jpeg(false, "360CAM", new byte[0]));
        photo.setLastModified(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("2023/07/14 09:30:04").getTime());
        File movie = putMovie("MOV0002.MP4");
        putMovie("MOV0003.MP4");
        AoDeviceDscFile[] files = list(0);
        assertEquals(3, files.length);
        assertEquals(photo.length(), files[0].getFileSize());
        assertEquals("2023/07/14 09:30:04", files[0].getTimeInterval());
        AoDeviceDscFile mov = files[1];
        assertEquals("http://127.0.0.1/DCIM/100MEDIA/MOV0002.MP4", mov.getDownloadPathRaw());
        assertEquals("http://127.0.0.1/DCIM/100MEDIA/MOV0002.MP4?cmd=get&type=THM&dcfIdx=2", mov.getDownloadPathThm());
        assertEquals("http://127.0.0.1/DCIM/100MEDIA/MOV0002.MP4?cmd=get&type=SCN&dcfIdx=2", mov.getDownloadPathScn());
        assertEquals(AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_VIDEO, mov.getFileType());
        assertEquals(AoDeviceConstant._CST_DSC_FILE_TYPE.AO_TYPE_PHOTO, files[0].getFileType());
        assertEquals(SECONDS, mov.getMovieDuration());
        assertArrayEquals(Files.readAllBytes(movie.toPath()), fetch(mov.getDownloadPathRaw()));
        assertEquals("MOV0003.MP4", list(2)[1].getFileName());

        manager.SendCommandGetMovInfo(mov);
        await("onGetMovInfoResponse:0");
        assertEquals(SECONDS, last.get("onGetMovInfoResponse")[1]);
        mov.setMovieDuration(0);
        assertEquals(AoDeviceManager.ResultCode_Success, manager.SendCommandGetDetailInfo(mov));
        await("onGetDetailInfoResponse:0");
        assertEquals(SECONDS, mov.getMovieDuration());
        assertEquals(movie.length(), mov.getFileSize());
        assertTrue(mov.getHasAudio());
        manager.SendCommandGetLensCalibDataInfo();
        await("onGetCalibDataInfoResponse:" + camera.lensCalib[0]);
        assertEquals(camera.lensCalib[5], last.get("onGetCalibDataInfoResponse")[5]);

        // the movie's thumbnail, fetched and parsed by the device's EXIF parser
        cAoExifInfo exif = manager.aoDeviceGetExifInfo(mov.getDownloadPathThm());
        assertEquals(1, exif.mFileType);
        assertEquals(SECONDS, exif.mVideoTime);
        assertEquals(5, exif.mUnfoldMode);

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
        putMovie("MOV0001.MP4");
        AoDeviceDscFile mov = list(0)[0];
        assertEquals("http://127.0.0.254/DCIM/100MEDIA/MOV0001.MP4", mov.getDownloadPathRaw());
        assertEquals("http://127.0.0.254/DCIM/100MEDIA/MOV0001.THM", mov.getDownloadPathThm());
        assertEquals("http://127.0.0.254/SCN/100MEDIA/MOV0001.SCN", mov.getDownloadPathScn());
        // asked on the camera's port 9178
        manager.SendCommandGetMovInfo(mov);
        await("onGetMovInfoResponse:0");
        assertEquals(SECONDS, last.get("onGetMovInfoResponse")[1]);
        // a name holding 254: the port goes after the host only
        putMovie("MOV0254.MP4");
        manager.SendCommandGetMovInfo(list(0)[1]);
        await("onGetMovInfoResponse:0");
        assertEquals(SECONDS, last.get("onGetMovInfoResponse")[1]);
        assertEquals(SECONDS, manager.aoDeviceGetExifInfo(mov.getDownloadPathThm()).mVideoTime);
        File local = folder.newFile("local.jpg");
        Files.write(local.toPath(), MediaMetadataTest.jpeg(true, "360CAM", new byte[0]));
        cAoExifInfo exif = manager.aoDeviceGetExifInfo(local.getPath());
        assertEquals("360cam\0", exif.mModelName);
        MediaMetadataTest.assertLensB(exif.mPitch, exif.mYaw, exif.mRoll, exif.mCenterX, exif.mCenterY, exif.mRadius);

        assertEquals("http://127.0.0.254:80", manager.aoDeviceGetLiveViewUrl());
        playLiveView(manager.aoGetMJpegPlayer(view));
        assertTrue(frames.size() >= 3);
        playLiveView(manager.aoDeviceGetSP3604KPlayer());
    }

    @Test
    public void filesMovieInfoAndDeleteOfACommonCamera() throws Exception {
        connect("DC169", true);
        File photo = put("IMG0001.JPG", MediaMetadataTest.jpeg(false, "360CAM", new byte[0]));
        File movie = putMovie("MOV0002.MP4");
        AoDeviceDscFile[] files = list(1);
        assertEquals(1, files.length);
        AoDeviceDscFile mov = files[0];
        String key = "?usr=dscuser&pwd=YOUR_PASSWORD&sid=standin";
        assertEquals("http://127.0.0.1/dcim/100media/mov0002.mp4" + key, mov.getDownloadPathRaw());
        assertEquals("http://127.0.0.1/dcim/100media/mov0002.thm" + key, mov.getDownloadPathThm());
        assertEquals("http://127.0.0.1/scn/100media/mov0002.scn" + key, mov.getDownloadPathScn());
        assertArrayEquals(Files.readAllBytes(movie.toPath()), fetch(mov.getDownloadPathRaw()));
        File kept = put("IMG0003.JPG", MediaMetadataTest.jpeg(false, "360CAM", new byte[0]));
        AoDeviceDscFile[] all = list(0);
        assertEquals(3, all.length);

        manager.SendCommandGetMovInfo(mov);
        await("onGetMovInfoResponse:0");
        assertArrayEquals(new Object[]{SECONDS, 1280, 640}, Arrays.copyOfRange(last.get("onGetMovInfoResponse"), 1, 4));
        // two deletes from one listing: each file keeps its index while it is on the card
        manager.SendCommandDeleteFile(all[0]);
        await("onDeleteFileResponse:0");
        manager.SendCommandDeleteFile(all[1]);
        await("onDeleteFileResponse:0");
        assertFalse(photo.exists());
        assertFalse(movie.exists());
        assertTrue(kept.exists());
        assertEquals(1, list(0).length);

        // local files for the device's EXIF parser: each is closed again, a missing one reads empty
        File sl = folder.newFile("sl.thm");
        Files.write(sl.toPath(), MediaMetadataTest.jpeg(false, "SL100", new byte[8]));
        File mp4 = folder.newFile("local.mp4");
        Files.write(mp4.toPath(), MediaMetadataTest.mp4(new byte[0]));
        for (File file : new File[]{folder.newFile("empty.thm"), sl, mp4}) {
            manager.aoDeviceGetExifInfo(file.getPath());
            assertEquals(file.getName(), 0, MediaMetadataTest.opened(file.getPath()));
        }
        assertEquals(-1, manager.aoDeviceGetExifInfo(new File(folder.getRoot(), "none.thm").getPath()).mVideoTime);
    }
}
