/*
 * Runs downloads end to end against a StandInServer that serves the temporary folder on a free
 * port. setUp points the static Settings.serverUrl at that server and gives the phone free storage
 * and camera permission, and tearDown restores the old URL. media lays out a user's files on the
 * server, and link puts a recording HTTP proxy in front of the server that can cut file bodies
 * short. show feeds one QR preview frame to the scanner's camera. The tests check saved file names
 * and sizes, kept original names, one video per run, resuming a partial file over 2 GB, the
 * on-site Wi-Fi and local-server path, burst grouping, the scanner, and error toasts.
 */
package com.mellezo.samplecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/** Downloads from the stand-in media server (hosted and on site), and the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private HttpServer link;
    /**
     * Captured when the test object is built, before setUp changes it, so tearDown can put the
     * static URL back and later tests do not inherit it.
     */
    private final String oldUrl = Settings.serverUrl;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(tmp.getRoot(), 0);
        Settings.serverUrl = server.url();
        // the phone: free storage and a camera it may use
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
        if (link != null) link.stop(0);
        Settings.serverUrl = oldUrl;
    }

    /** A venue user's folder on the server, holding files of the given names and sizes. */
    private File media(String user, Object... nameAndSize) throws Exception {
        // Every user sits under venue 1234, the venue that venue() chooses.
        File dir = new File(tmp.getRoot(), "media/1234/" + user);
        dir.mkdirs();
        // The arguments alternate name and size. Example: ("Ride_1.jpg", 3000, "Ride_1.MP4",
        // 250000) writes 3000 bytes of 0 and 250000 bytes of 2, because the fill byte is the
        // pair's index. An odd count of arguments overruns the array.
        for (int i = 0; i < nameAndSize.length; i += 2) {
            byte[] bytes = new byte[(Integer) nameAndSize[i + 1]];
            Arrays.fill(bytes, (byte) i);
            Files.write(new File(dir, (String) nameAndSize[i]).toPath(), bytes);
        }
        return dir;
    }

    /** Points the app at a link to the stand-in server that records each request; with cut it drops each file half-way. */
    private void link(List<String> seen, boolean cut) throws Exception {
        link = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        link.createContext("/", ex -> {
            seen.add(ex.getRequestURI().toString());
            byte[] body;
            // Forwards the same path and query to the real server and buffers the whole body
            // before answering.
            try (InputStream in = new URL(server.url() + ex.getRequestURI()).openStream()) {
                body = in.readAllBytes();
            }
            // Only file bodies are halved, and the list requests pass whole. A 4000-byte ride.jpg
            // arrives as 2000 bytes, under a 200 status whose length matches the cut body.
            if (cut && ex.getRequestURI().getPath().contains("File.php")) body = Arrays.copyOf(body, body.length / 2);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        link.start();
        // tearDown also stops this proxy and restores the URL that setUp replaced.
        Settings.serverUrl = "http://127.0.0.1:" + link.getAddress().getPort();
    }

    /** First start: venue 1234 chosen, then the main menu. */
    private AppDriver venue() {
        return GalleryHost.startWithVenue("1234");
    }

    /** The camera shows a QR code of the text (or nothing, for null): one NV21 preview frame. */
    private static void show(AppDriver app, String text) throws Exception {
        Camera camera = ((BarcodeCaptureActivity) app.top()).camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes followed by half as many chroma bytes. A 640x480
        // preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 255 makes the frame white. The code is then drawn black into the luma plane only, as a
        // square whose side is the preview height, at the top left.
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < qr.getHeight(); y++)
                for (int x = 0; x < qr.getWidth(); x++) if (qr.get(x, y)) frame[y * size.width + x] = 0;
        }
        // Delivers the frame through the camera's preview callback, then settles so whatever the
        // scanner posts has run.
        shadowOf(camera).invokePreviewCallback(frame);
        app.settle();
    }

    private static Settings settings(AppDriver app) {
        // The cast fails unless the top screen is a ThrillpicActivity.
        return new Settings((ThrillpicActivity) app.top());
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    @Test
    public void downloadAtHomeKeepsOriginalNamesOneVideoPerRun() throws Exception {
        media("rider7", "Ride_1.jpg", 3000, "Ride_1.MP4", 250000, "Ride_2.mp4", 5000);
        StringBuilder squ = new StringBuilder("secs,speed,alt\r\n");
        // 300 rows with altitude 100 + s, so second 50 holds altitude 150, the value checked
        // below.
        for (int s = 1; s <= 300; s++) squ.append(s).append(",12.5,").append(100 + s).append("\r\n");
        Files.write(new File(tmp.getRoot(), "media/1234/rider7/ride_1.squ").toPath(), squ.toString().getBytes());

        AppDriver app = GalleryHost.press(venue(), R.id.mainMenuDownloadAtHome);
        assertTrue(app.top() instanceof GetDownloadInfoActivity);
        // The code is typed with spaces and capitals but is stored as rider7.
        app.type(R.id.getDownloadUserCodeEntry, " Rider7 ").click(R.id.getDownloadInfoPictures).click(R.id.getDownloadInfoVideo);
        GalleryHost.press(app, R.id.getDownloadNow);
        // Only one video comes per run, so the run ends on a dialog asking about the rest.
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        String gallery = settings(app).getAppPath();
        assertEquals("rider7", settings(app).getUserCode());
        // On-device names start with F and the byte size, and the server's name is kept separately
        // as the original filename.
        assertEquals(3000, new File(gallery, "F3000_ridex1.jpg").length());
        assertEquals("Ride_1", Utilities.readOriginalFilename(new File(gallery, "F3000_ridex1.jpg")));
        assertEquals(250000, new File(gallery, "F250000_ridex1.mp4").length());
        assertEquals("Ride_1", Utilities.readOriginalFilename(new File(gallery, "F250000_ridex1.mp4")));
        // The second video is not fetched in the first run.
        assertFalse(new File(gallery, "F5000_ridex2.mp4").exists());
        // The data file's saved name carries no size after the F.
        FitData fit = new FitData(gallery + "/F_ridex1.squ");
        fit.loadData();
        assertEquals(300, fit.dict.size());
        assertEquals(150, fit.dict.get(50).altitude, 0.01);

        // "more available": yes fetches the next video, then the menu closes
        AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.top().getString(R.string.download_dialog_more_available), ((TextView) more.findViewById(android.R.id.message)).getText().toString());
        more.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitFor(() -> app.top() instanceof MainMenuActivity, 10000);
        assertEquals("Ride_2", Utilities.readOriginalFilename(new File(gallery, "F5000_ridex2.mp4")));
        assertEquals(5000, new File(gallery, "F5000_ridex2.mp4").length());
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumedVideoOver2GBCompletes() throws Exception {
        // 2,200,000,000 is above Integer.MAX_VALUE (2,147,483,647), so sizes and offsets must stay
        // long. setLength creates the file without writing its bytes.
        long size = 2200000000L;
        try (RandomAccessFile f = new RandomAccessFile(new File(media("big"), "ride.mp4"), "rw")) {
            f.setLength(size);
        }
        AppDriver app = venue();
        // all but its last 1000 bytes came in an earlier run
        try (RandomAccessFile f = new RandomAccessFile(new File(settings(app).getAppDownloadPath(), "F" + size + "_ride.mp4"), "rw")) {
            f.setLength(size - 1000);
        }
        GalleryHost.press(app, R.id.mainMenuDownloadAtHome).type(R.id.getDownloadUserCodeEntry, "big").click(R.id.getDownloadInfoVideo);
        GalleryHost.press(app, R.id.getDownloadNow);
        app.waitFor(() -> app.top() instanceof MainMenuActivity, 10000);
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        assertEquals(size, new File(settings(app).getAppPath(), "F" + size + "_ride.mp4").length());
    }

    @Test
    public void downloadOnSiteScansJoinsTheWifiAndUsesTheLocalServer() throws Exception {
        // A snapshot of the threads taken before the test, so the end can tell new Timer threads
        // from old ones.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        media("band42", "pic01.jpg", 2000);
        List<String> seen = new ArrayList<>();
        link(seen, false);
        AppDriver app = GalleryHost.press(venue(), R.id.mainMenuDownloadOnSite);
        assertTrue(app.top() instanceof BarcodeCaptureActivity);
        show(app, "band42");
        assertTrue(app.top() instanceof GetDownloadInfoActivity);
        assertEquals("band42", text(app, R.id.getDownloadUserCodeEntry));
        // Until the phone is on the site's network, the button shows the waiting text.
        assertEquals(app.top().getString(R.string.download_now_wait), text(app, R.id.btnComplexButtonText));

        // the phone joins the network the screen enabled
        WifiManager wifi = (WifiManager) app.top().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // first is the id of the network the screen enabled, which is matched against the
        // configured list.
        int netId = shadowOf(wifi).getLastEnabledNetwork().first;
        WifiConfiguration joined = null;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) if (c.networkId == netId) joined = c;
        // WifiConfiguration stores the SSID inside double quotes.
        assertEquals("\"MEDIA DOWNLOAD\"", joined.SSID);
        // Reports the phone as connected to that SSID, after which the screen's check switches the
        // button to its download text.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("MEDIA DOWNLOAD");
        shadowOf(wifi).setConnectionInfo(info);
        app.waitFor(() -> text(app, R.id.btnComplexButtonText).equals(app.top().getString(R.string.download_now)), 5000);

        app.click(R.id.getDownloadInfoPictures);
        GalleryHost.press(app, R.id.getDownloadNow);
        app.waitFor(() -> app.top() instanceof MainMenuActivity, 10000);
        assertTrue(settings(app).getConnectLocal());
        // The recorded paths show the local-server endpoints and the venue/user path in the query.
        assertTrue(seen.contains("/phpGetLocalFileList.php/?user=1234/band42&type=photo"));
        assertTrue(seen.contains("/phpGetLocalFile.php/?user=1234/band42&file=pic01.jpg&start=0&type=photo"));
        assertEquals(2000, new File(settings(app).getAppPath(), "F2000_pic01.jpg").length());
        // the closed screen's Wi-Fi check has stopped
        app.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-") && !threads.contains(t)), 5000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadedBurstIsOneSequenceInTheGallery() throws Exception {
        File burst = media("rider8");
        // Five photos of one burst on GalleryTest.DAY1, each with different arguments to
        // GalleryHost.jpeg.
        for (int i = 1; i <= 5; i++) GalleryHost.jpeg(new File(burst, "IMG_000" + i + ".jpg"), 32 + 8 * i, 30, 100, GalleryTest.DAY1);
        AppDriver app = GalleryHost.press(venue(), R.id.mainMenuDownloadAtHome).type(R.id.getDownloadUserCodeEntry, "rider8").click(R.id.getDownloadInfoPictures);
        GalleryHost.press(app, R.id.getDownloadNow);
        app.waitFor(() -> app.top() instanceof MainMenuActivity, 10000);
        List<Integer> sequences = new ArrayList<>();
        // Only the first row of gallery tiles is read, and each sequence is counted by its first
        // item.
        for (View tile : GalleryHost.tiles(GalleryHost.press(app, R.id.mainMenuGallery).top()).get(0)) {
            PlayableItem item = (PlayableItem) tile.getTag();
            if (item.isFirstInAnimationSequence) sequences.add(item.playableSequenceItems.size());
        }
        assertEquals(Arrays.asList(4), sequences);
    }

    @Test
    public void scannerReturnsTheCodeOrNothingOnBack() throws Exception {
        AppDriver app = GalleryHost.press(venue(), R.id.mainMenuDownloadAtHome);
        app.click(R.id.getDownloadUserCodeScanBtn);
        // A blank frame decodes nothing, so the scanner stays open.
        show(app, null);
        assertTrue(app.top() instanceof BarcodeCaptureActivity);
        show(app, "wb-555");
        assertTrue(app.top() instanceof GetDownloadInfoActivity);
        assertEquals("wb-555", text(app, R.id.getDownloadUserCodeEntry));

        // Backing out of the scanner shows a failure toast and leaves the earlier scanned code
        // stored.
        app.click(R.id.getDownloadUserCodeScanBtn).back();
        assertTrue(app.top() instanceof GetDownloadInfoActivity);
        assertEquals("QR code read failed: no data", ShadowToast.getTextOfLatestToast());
        assertEquals("wb-555", settings(app).getUserCode());
    }

    @Test
    public void getUserStoresAScannedCode() throws Exception {
        // start stacks GetUserActivity on top of the main menu without a request code.
        AppDriver app = venue().start(new Intent(RuntimeEnvironment.getApplication(), GetUserActivity.class));
        app.click(R.id.get_user_code_scan_btn);
        // The spaces and capitals are dropped before storing, and the scan leads straight back to
        // the main menu.
        show(app, " Wrist99 ");
        assertTrue(app.top() instanceof MainMenuActivity);
        assertEquals("wrist99", settings(app).getUserCode());
    }

    @Test
    public void downloadErrorsReachTheUser() throws Exception {
        media("empty");
        media("comma", "a,b.jpg", 10);
        media("cut", "ride.jpg", 4000);
        media("full", "ride.jpg", 4000);
        // Each pair is a user folder and the exact toast its download must end with.
        String[][] cases = {
                {"empty", "Error: There are no media available"},
                {"comma", "Error: No files (invalid filename format ["},
                {"cut", "Error: Sorry, we had a problem downloading. "},
                {"full", "Not enough space: 4000"},
        };
        AppDriver app = venue();
        // The cases share one app and run in order. The proxy set up for cut and the storage
        // change for full stay in place for every case after them.
        for (String[] c : cases) {
            if (c[0].equals("cut")) link(new ArrayList<>(), true);
            if (c[0].equals("full")) ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1, 1);
            GalleryHost.press(app, R.id.mainMenuDownloadAtHome).type(R.id.getDownloadUserCodeEntry, c[0]).click(R.id.getDownloadInfoPictures);
            GalleryHost.press(app, R.id.getDownloadNow);
            app.waitFor(() -> app.top() instanceof MainMenuActivity, 10000);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        File gallery = new File(settings(app).getAppPath());
        // Neither the cut file nor the file too big for the storage is left in the gallery or its
        // download folder.
        assertFalse(new File(gallery, "F4000_ride.jpg").exists());
        assertFalse(new File(gallery, "download/F4000_ride.jpg").exists());
    }
}
