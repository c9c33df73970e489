/*
 * Robolectric tests that drive the app's video players from the gallery. Each test first calls
 * venue(), because video() writes into the folder that venue() sets. video() writes a small file
 * and registers its length and first frame with the media shadows, and open() starts the gallery
 * and taps that file's tile. The helpers act out what the framework or the user would do: the
 * prepared callback, a seek-bar drag, a permission grant, or a trip to the home screen. Each
 * helper then settles the driver so that posted work runs before the asserts check players,
 * labels, toasts and files.
 */
package com.mellezo.samplecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimerTask;

/**
 * The flat, VLC and dual players opened from the gallery on videos made here; the host's media
 * shadows answer their length and frames, and libvlc's player is the stand-in in stubs/libvlc.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /**
     * Robolectric's application, used here for preferences, the files directory and string
     * lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The venue's folder under the files directory; it is null until venue() runs, so video() and
     * the FitData path depend on venue() being called first.
     */
    private File dir;

    /**
     * commit() writes the code synchronously, so it is stored before any activity starts; mkdirs
     * on <files>/<code>/thumbs also creates the venue folder itself.
     */
    private void venue(String code) {
        context.getSharedPreferences(Settings.PREFS_NAME, 0).edit().putString(Settings.PREFS_SUPPLIER_CODE, code).commit();
        dir = new File(context.getFilesDir(), code);
        new File(dir, "thumbs").mkdirs();
    }

    /** A video file whose first frame is width x height in one colour, lasting ms. */
    private File video(String name, int width, int height, int ms) throws Exception {
        // The content is just the name's bytes, which gives a non-empty file whose length can be
        // compared after an export.
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        // The frame is registered at time 0 for this path, so a retriever on the file returns it
        // as the first frame.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, frame(width, height, Color.BLUE));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // MediaInfo takes the duration and a preparation delay of 0, so prepare() on a MediaPlayer
        // given this path finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    private static Bitmap frame(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One flat colour per frame lets tests tell the first frame (blue) apart from the frames
        // they register later (red).
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** The gallery, and a tap on the video's tile. */
    private AppDriver open(File video) {
        return tap(new AppDriver().start(new Intent(context, PlayableListActivity.class)), video);
    }

    private static AppDriver tap(AppDriver app, File video) {
        // Settling after the click lets the player activity that the tap starts become the top
        // activity.
        GalleryHost.tile(app.top(), video.getName()).performClick();
        return app.settle();
    }

    private static void idle(long ms) {
        // This advances the main looper's clock and runs every runnable due within ms; it is how
        // tests let the players' posted loops tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(AppDriver app, int id) {
        // This throws ClassCastException if id is not a TextView.
        return ((TextView) app.view(id)).getText().toString();
    }

    /** A drag of the seek bar that ends at progress. */
    private static void seek(AppDriver app, int progress) {
        SeekBar bar = app.view(R.id.videoSeekBar);
        // setProgress alone reports a change that is not from the user, so the stop-tracking
        // callback is called by hand, as a finger lifting would do. Progress units differ by
        // player: the flat player's bar is in milliseconds (12000 gives 12 s), and the VLC bar is
        // per mille of the length (500 of 20000 ms gives 10000 ms).
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        app.settle();
    }

    /** What Android's VideoView does once its player is prepared: hands it to the listener. */
    private static MediaPlayer prepared(AppDriver app, File video, int ms) throws Exception {
        VideoView view = ((VideoNon360PlayerActivity) app.top()).getVideoView();
        // The shadow VideoView holds no real player, so one is built on the path registered by
        // video(); the caller's ms should match the length passed to video().
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // Setting the duration on the shadow view means the view's getDuration() returns ms when
        // the listener asks for it.
        shadowOf(view).setDuration(ms);
        // This calls the listener the activity registered on its VideoView; the returned player
        // lets tests check isPlaying and position.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        app.settle();
        return player;
    }

    private static void export(AppDriver app) {
        app.click(R.id.videoPlayerExport);
        // No permission dialog appears under Robolectric, so the grant is delivered directly with
        // request code 1.
        app.top().onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The phone's home button, then back to the app. */
    private static void homeAndBack(AppDriver app) {
        // The lifecycle calls follow Android's order for leaving and returning without recreation,
        // so the same activity instance stays on top.
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        Activity top = app.top();
        phone.callActivityOnPause(top);
        phone.callActivityOnStop(top);
        phone.callActivityOnRestart(top);
        phone.callActivityOnStart(top);
        phone.callActivityOnResume(top);
        app.settle();
    }

    @Test
    public void flatPlayerPlaysPausesSeeksAndShowsTheRideData() throws Exception {
        venue("1234");
        File ride = video("X_ride.mp4", 160, 90, 20000);
        // The ride data sits beside the video in the venue folder; the entry at time 0 holds 100
        // and 10, and the labels expect 22 mph and 328 ft, which match 10 m/s (22.37 mph) and 100
        // m (328.08 ft) with the fraction dropped.
        FitData fit = new FitData(new File(dir, "F_ride.squ").getPath());
        fit.dict.put(0, new FitItem(0, 100f, 10f));
        fit.saveData();

        AppDriver app = open(ride);
        assertTrue(app.top() instanceof VideoNon360PlayerActivity);
        VideoNon360PlayerActivity flat = (VideoNon360PlayerActivity) app.top();
        MediaPlayer player = prepared(app, ride, 20000);
        // first use: the first frame shows, then it pauses under the large play button
        idle(300);
        assertFalse(player.isPlaying());
        app.click(R.id.videoPlayerPlayOrPause);
        // Two seconds of looper time give an elapsed label of 00:02; the end label of 00:20 comes
        // from the 20000 ms length.
        idle(2000);
        assertTrue(player.isPlaying());
        assertEquals("00:02", text(app, R.id.videoProgressBarLabelLayoutElapsedTime));
        assertEquals("00:20", text(app, R.id.videoProgressBarLabelLayoutEndTime));
        // The stats are polled with a 5000 ms limit rather than checked after idle().
        app.waitFor(() -> "22 mph".equals(text(app, R.id.videoPlayerLayoutStatsSpeedLabel)), 5000);
        assertEquals("328 ft", text(app, R.id.videoPlayerLayoutStatsAltitudeLabel));
        assertEquals(View.VISIBLE, app.view(R.id.videoPlayerLayoutStatsHolder).getVisibility());

        seek(app, 12000);
        idle(100);
        // Integer division turns 12000 ms into 12, so any drift below one second still passes.
        assertEquals(12, player.getCurrentPosition() / 1000);
        app.click(R.id.videoPlayerPlayOrPause);
        assertFalse(player.isPlaying());

        // closing it stops its seek bar and button loops and the ride data timer
        app.back();
        assertTrue(app.top() instanceof PlayableListActivity);
        // Pending callbacks on either handler would mean a loop was still posted after the
        // activity closed.
        assertFalse(flat.mSeekHandler.hasCallbacks(flat.runSeekBar));
        assertFalse(flat.mPlayHandler.hasCallbacks(flat.runPlay));
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, which
        // is how the test shows the timer was cancelled.
        assertThrows(IllegalStateException.class, () -> flat.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void flatPlayerSnapshotExportDeleteAndNext() throws Exception {
        venue("1234");
        File first = video("X_one.mp4", 160, 90, 20000);
        File second = video("X_two.mp4", 160, 90, 20000);
        AppDriver app = open(first);
        MediaPlayer player = prepared(app, first, 20000);
        idle(300);

        // snapshot of the frame at the seek bar's time, saved beside the video
        seek(app, 3000);
        // The retriever's times are in microseconds: seeking to 3000 ms means a frame at 3000 ×
        // 1000 = 3000000. The red frame shows that the snapshot used this time rather than the
        // first frame.
        ShadowMediaMetadataRetriever.addFrame(context, Uri.fromFile(first), 3000000, frame(160, 90, Color.RED));
        app.click(R.id.videoPlayerTakeSnaphot);
        assertEquals(context.getString(R.string.snapshot_taken), ShadowToast.getTextOfLatestToast());
        // The snapshot's name is the video's base name followed by that microsecond time.
        assertTrue(new File(dir, "X_one_3000000.jpg").length() > 0);

        // export to the public Movies folder once storage is granted
        export(app);
        String done = context.getString(R.string.export_complete);
        app.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 5000);
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), first.getName());
        // Equal lengths with the source show that the whole file was copied.
        assertEquals(first.length(), exported.length());

        // next plays the other video
        app.click(R.id.videoPlayerViewerNext);
        VideoView view = ((VideoNon360PlayerActivity) app.top()).getVideoView();
        // The shadow VideoView records the URI it was given, which shows that the player switched
        // files.
        assertEquals(Uri.fromFile(second).toString(), shadowOf(view).getVideoURIString());

        // delete removes the shown video and goes back to the gallery
        app.click(R.id.videoPlayerDelete);
        // This presses the confirmation dialog's positive button; afterwards only the video that
        // was showing (second) is gone.
        GalleryHost.dialogButton(DialogInterface.BUTTON_POSITIVE);
        app.settle();
        assertTrue(app.top() instanceof PlayableListActivity);
        assertFalse(second.exists());
        assertTrue(first.exists());
    }

    /** A snapshot 37 minutes into a 40 minute video, and an export that follows a failed one. */
    @Test
    public void flatPlayerSnapshotLateInALongVideoAndExportAfterAFailedOne() throws Exception {
        venue("1234");
        // The length is 2400000 ms.
        int ms = 40 * 60 * 1000;
        File ride = video("X_long.mp4", 160, 90, ms);
        AppDriver app = open(ride);
        prepared(app, ride, ms);
        idle(300);
        seek(app, 37 * 60 * 1000);
        // 37 minutes is 2220000000 µs, which is above int's maximum of 2147483647, so the long
        // literal 37L keeps the product from overflowing; the name X_long_2220000000.jpg shows the
        // full value reached the file name.
        ShadowMediaMetadataRetriever.addFrame(context, Uri.fromFile(ride), 37L * 60 * 1000 * 1000, frame(160, 90, Color.RED));
        app.click(R.id.videoPlayerTakeSnaphot);
        assertEquals(context.getString(R.string.snapshot_taken), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(ride.getParent(), "X_long_2220000000.jpg").exists());

        // The bytes are kept and the file deleted, so the first export has no source to copy.
        byte[] bytes = Files.readAllBytes(ride.toPath());
        ride.delete();
        export(app);
        String started = context.getString(R.string.export_started), done = context.getString(R.string.export_complete);
        // The test waits for any toast other than the started one, then requires that it is not
        // the completion toast.
        app.waitFor(() -> !started.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNotEquals(done, ShadowToast.getTextOfLatestToast());
        // With the file restored, a second export must complete, so a failed export does not block
        // the next one.
        Files.write(ride.toPath(), bytes);
        export(app);
        app.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void vlcPlayerPlaysSeeksTakesAThumbnailAndClosesAtTheEnd() throws Exception {
        venue("1234");
        File ride = video("ride.avi", 160, 90, 20000);
        AppDriver app = open(ride);
        // The .avi file opens this player, not the flat one.
        assertTrue(app.top() instanceof VideoVLCPlayerActivity);
        VideoVLCPlayerActivity vlc = (VideoVLCPlayerActivity) app.top();
        idle(3000);
        assertTrue(vlc.mMediaPlayer.isPlaying());
        int progress = ((SeekBar) app.view(R.id.videoSeekBar)).getProgress();
        // Three seconds of a 20 s video is 150 per mille.
        assertTrue(progress >= 150);
        // getPosition is a fraction from 0 to 1; times 1000 it must match the bar to within 5.
        assertEquals(vlc.mMediaPlayer.getPosition() * 1000, progress, 5);

        seek(app, 500);
        // 500 per mille of 20000 ms is 10000 ms.
        assertEquals(10000, vlc.mMediaPlayer.getTime());
        app.click(R.id.videoPlayerPlayOrPause);
        assertFalse(vlc.mMediaPlayer.isPlaying());

        // libvlc's thumbnail is the frame at half the media's length
        ShadowMediaMetadataRetriever.addFrame(ride.getPath(), 10000000, frame(160, 90, Color.RED));
        app.click(R.id.videoPlayerTakeSnaphot);
        assertEquals(context.getString(R.string.snapshot_taken), ShadowToast.getTextOfLatestToast());
        // Unlike the flat player's name, this name ends in the time in milliseconds, 10000.
        assertTrue(new File(dir, "ride_10000.jpg").length() > 0);

        app.click(R.id.videoPlayerPlayOrPause);
        // Playback resumes from 10 s, and 11000 ms runs past the 20 s end, after which the gallery
        // is on top again.
        idle(11000);
        assertTrue(app.settle().top() instanceof PlayableListActivity);
    }

    /** Back from the phone's home screen the VLC player has released its player; a snapshot then fails. */
    @Test
    public void vlcPlayerSnapshotAfterTheAppReturns() throws Exception {
        venue("1234");
        File ride = video("ride.avi", 160, 90, 20000);
        AppDriver app = open(ride);
        // Half a second lets playback start before the app leaves.
        idle(500);
        homeAndBack(app);
        app.click(R.id.videoPlayerTakeSnaphot);
        assertEquals(context.getString(R.string.snapshot_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Both A/B videos play; the gallery's view type chooses picture in picture or side by side. */
    @Test
    public void dualPlayerLayouts() throws Exception {
        // The a/b suffixes on the same base name form a pair in this venue.
        venue("coaster");
        File a = video("ride001a.mp4", 160, 90, 20000);
        video("ride001b.mp4", 160, 90, 20000);

        AppDriver app = open(a);
        VideoDualVLCPlayerActivity dual = (VideoDualVLCPlayerActivity) app.top();
        idle(1500);
        assertTrue(dual.mMediaPlayer.isPlaying() && dual.mMediaPlayer2.isPlaying());
        ViewGroup holder = app.view(R.id.LayoutVideoPlayer);
        // The first layout is a RelativeLayout, where the second surface is an inset a third of
        // the main width and aligned to the parent's right edge.
        assertTrue(holder.getChildAt(0) instanceof RelativeLayout);
        RelativeLayout.LayoutParams main = (RelativeLayout.LayoutParams) dual.mSurfaceView.getLayoutParams();
        RelativeLayout.LayoutParams inset = (RelativeLayout.LayoutParams) dual.mSurfaceView2.getLayoutParams();
        assertTrue(main.width > 0);
        assertEquals(main.width / 3, inset.width);
        assertEquals(RelativeLayout.TRUE, inset.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

        app.back();
        // This button switches the gallery's view type, and reopening the same video then gives
        // the second layout.
        app.click(R.id.PlayableListBtnSwapView);
        tap(app, a);
        dual = (VideoDualVLCPlayerActivity) app.top();
        idle(1500);
        LinearLayout stack = (LinearLayout) ((ViewGroup) app.view(R.id.LayoutVideoPlayer)).getChildAt(0);
        // The second layout stacks the two surfaces vertically, with equal sizes.
        assertEquals(LinearLayout.VERTICAL, stack.getOrientation());
        SurfaceView top = dual.mSurfaceView, bottom = dual.mSurfaceView2;
        assertEquals(top.getLayoutParams().width, bottom.getLayoutParams().width);
        assertEquals(top.getLayoutParams().height, bottom.getLayoutParams().height);
        assertTrue(dual.mMediaPlayer2.isPlaying());
    }

    /** Next keeps the seek bar's place in the next pair; a video without a pair is not played. */
    @Test
    public void dualPlayerNextPairAndAnUnpairedVideo() throws Exception {
        venue("coaster");
        File a = video("ride001a.mp4", 160, 90, 20000);
        File[] others = {video("ride001b.mp4", 160, 90, 20000), video("ride002a.mp4", 160, 90, 20000),
                video("ride002b.mp4", 160, 90, 20000), video("ride003a.mp4", 160, 90, 20000)};
        // Each file's modification time is one second later than the one before, in array order,
        // counting from a's.
        for (int i = 0; i < others.length; i++) others[i].setLastModified(a.lastModified() + 1000 * (i + 1));

        AppDriver app = open(a);
        VideoDualVLCPlayerActivity dual = (VideoDualVLCPlayerActivity) app.top();
        idle(500);
        // 500 per mille is halfway, and both players must still be near 0.5 after Next.
        seek(app, 500);
        app.click(R.id.videoPlayerViewerNext);
        assertEquals("ride002a.mp4", new File(dual.mPlayableItem.path).getName());
        assertEquals(0.5, dual.mMediaPlayer.getPosition(), 0.05);
        assertEquals(0.5, dual.mMediaPlayer2.getPosition(), 0.05);

        app.click(R.id.videoPlayerViewerNext);
        assertEquals("ride003a.mp4", new File(dual.mPlayableItem.path).getName());
        // ride003a has no b file, so a toast appears and nothing plays.
        assertEquals("No video2 uri found", ShadowToast.getTextOfLatestToast());
        assertFalse(dual.mMediaPlayer.isPlaying());
    }

    /**
     * The 360 player stops at AoExpanderView's licence check: it stays open with no view and plays
     * nothing; building a view again (an unfold button) and the VR viewer meet the refusal.
     */
    @Test
    public void player360AndVrViewerStopAtTheLicenceCheck() throws Exception {
        venue("1234");
        // The square 400 × 400 frame is what opens the 360 player.
        File ride = video("X_dome.mp4", 400, 400, 20000);
        AppDriver app = open(ride);
        VideoPlayerActivity player = (VideoPlayerActivity) app.top();
        // The exact class is compared, so a subclass would fail here.
        assertEquals(VideoPlayerActivity.class, player.getClass());
        assertFalse(player.isFinishing());
        assertNull(player.getDisplayView());
        assertNull(player.getLargePlayButton());
        idle(500);
        assertFalse(player.mMediaPlayer.isPlaying());
        assertRefused(() -> app.click(R.id.videoPlayerBtnFront));
        assertRefused(() -> {
            app.view(R.id.videoPlayerBtnVRViewer).performClick();
            app.settle();
        });
    }

    /**
     * The thrown exception may come wrapped, so the loop unwraps nested runtime causes down to the
     * innermost one, whose message must contain the refusal. If nothing is thrown, the assertion
     * fails and its message reads "null".
     */
    private static void assertRefused(Runnable action) {
        RuntimeException refused = null;
        try {
            action.run();
        } catch (RuntimeException e) {
            refused = e;
        }
        while (refused != null && refused.getCause() instanceof RuntimeException) refused = (RuntimeException) refused.getCause();
        assertTrue(String.valueOf(refused), refused != null && refused.getMessage().contains("You aren't allowed"));
    }
}
