/*
 * Opens photos from the gallery in the viewer and drives it with buttons and built touch events,
 * checking stepping, rotation, contrast, pinch zoom, toolbar fading, slideshow playback and
 * sharing. Each test writes JPEGs into venue 1234's folder, starts the app and opens one photo
 * with open. setUp first resets the phone's providers, so media store rows are counted per test.
 * gesture builds multi-pointer MotionEvents and sends them straight to the viewer's image view.
 */
package com.mellezo.samplecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The photo viewer, opened from a photo in the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {
    @Before
    public void setUp() throws Exception {
        GalleryHost.phone();
    }

    /**
     * Must be called from the main menu. It goes to the gallery, taps the named photo's tile, and
     * returns the viewer then on top.
     */
    private static PhotoViewerActivity open(AppDriver app, String name) {
        GalleryHost.press(app, R.id.mainMenuGallery);
        GalleryHost.tile(app.top(), name).performClick();
        app.settle();
        return (PhotoViewerActivity) app.top();
    }

    /**
     * Returns the name of the file the viewer is showing, read from its current item.
     */
    private static String shown(PhotoViewerActivity viewer) {
        return new File(viewer.mPlayableItem.path).getName();
    }

    /**
     * DOWN2 and UP2 are the pointer down and up actions for pointer index 1, with the index
     * shifted into the action's upper bits. For example, ACTION_POINTER_DOWN 5 | 1 << 8 gives 261.
     */
    static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP,
            DOWN2 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            UP2 = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Sends touch events to the photo, 20 ms apart: each has an action and its pointers' positions {x0,y0,x1,y1...}. */
    private static void gesture(PhotoViewerActivity viewer, int[] actions, float[]... points) {
        View image = viewer.getTouchImageView();
        // All events share one down time, and event s is stamped 20 ms later per step, so a
        // four-event swipe spans 60 ms.
        long down = SystemClock.uptimeMillis();
        for (int s = 0; s < actions.length; s++) {
            // Each points array holds x,y pairs, so half its length is the pointer count. actions
            // and points need one entry per event.
            int n = points[s].length / 2;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
            for (int p = 0; p < n; p++) {
                props[p] = new MotionEvent.PointerProperties();
                // Pointer ids follow array position, so a finger keeps its id across events while
                // it stays at the same position.
                props[p].id = p;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = points[s][2 * p];
                coords[p].y = points[s][2 * p + 1];
            }
            // Meta and button state are 0, precisions are 1, and device, edge flags, source and
            // flags are all 0. Events come from a pool, so each is recycled after dispatch.
            MotionEvent e = MotionEvent.obtain(down, down + 20L * s, actions[s], n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            image.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void swipeLeft(PhotoViewerActivity viewer) {
        // One finger moves from x 600 to 150, 450 px left in three 150 px steps, drifting slightly
        // down.
        gesture(viewer, new int[] {DOWN, MOVE, MOVE, UP}, new float[] {600, 500}, new float[] {450, 505}, new float[] {300, 510}, new float[] {150, 515});
    }

    @Test
    public void stepsRotatesAdjustsAndZoomBlocksTheSwipe() throws Exception {
        File dir = GalleryHost.folder("1234");
        String[] names = {"a.jpg", "b.jpg", "c.jpg"};
        // Three 40 x 20 photos a second apart give the gallery order a, b, c.
        for (int i = 0; i < 3; i++) GalleryHost.jpeg(new File(dir, names[i]), 40, 20, 100, GalleryTest.DAY1 + 1000 * i);
        AppDriver app = GalleryHost.startWithVenue("1234");
        PhotoViewerActivity viewer = open(app, "b.jpg");
        app.click(R.id.PhotoViewerNext);
        assertEquals("c.jpg", shown(viewer));
        // Next is hidden on the last photo; then two Prev clicks reach a, and a left swipe steps
        // forward to b.
        assertEquals(View.INVISIBLE, app.view(R.id.PhotoViewerNext).getVisibility());
        app.click(R.id.PhotoViewerPrev).click(R.id.PhotoViewerPrev);
        assertEquals("a.jpg", shown(viewer));
        swipeLeft(viewer);
        app.settle();
        assertEquals("b.jpg", shown(viewer));

        app.click(R.id.PhotoViewerBtnRotate);
        // Rotating swaps the bitmap's sides, from 40 x 20 to 20 x 40.
        assertEquals(20, viewer.mBitmap.getWidth());
        assertEquals(40, viewer.mBitmap.getHeight());
        int before = Color.red(viewer.mBitmap.getPixel(10, 10));
        app.click(R.id.PhotoViewerBtnContrastPlus);
        // Contrast plus doubles the channel, clamped at 255 and allowed 2 for rounding. On the
        // grey-100 photo this reads about 100 before and about 200 after.
        assertEquals(Math.min(255, 2 * before), Color.red(viewer.mBitmap.getPixel(10, 10)), 2);

        // Spread two fingers: the photo zooms, and a swipe then pans instead of changing photo.
        gesture(viewer, new int[] {DOWN, DOWN2, MOVE, MOVE, MOVE, UP2, UP}, new float[] {300, 500}, new float[] {300, 500, 400, 500},
                new float[] {250, 500, 450, 500}, new float[] {150, 500, 550, 500}, new float[] {100, 500, 600, 500},
                new float[] {100, 500, 600, 500}, new float[] {100, 500});
        TouchImageView image = viewer.getTouchImageView();
        // The fingers start 100 px apart and end 500 px apart, a fivefold spread, while the check
        // allows a scale of at most 4.
        assertTrue(image.saveScale > 1f && image.saveScale <= 4f);
        swipeLeft(viewer);
        app.settle();
        // While zoomed, the swipe leaves b showing and the scale unchanged.
        assertEquals("b.jpg", shown(viewer));
        assertEquals(image.saveScale, viewer.getTouchImageView().saveScale, 0f);

        // The toolbars fade 2 s after the last touch; a tap on the photo brings them back.
        View tools = app.view(R.id.PhotoLayoutToolbarTools);
        // 2.1 s of real time and then 300 ms of main looper time pass before the alpha reads 0. A
        // tap then restores it to 1 within 300 ms of looper time.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, tools.getAlpha(), 0f);
        gesture(viewer, new int[] {DOWN, UP}, new float[] {300, 500}, new float[] {300, 500});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, tools.getAlpha(), 0f);
    }

    @Test
    public void playsAndSharesAnAnimationAsAnMp4() throws Exception {
        File dir = GalleryHost.folder("1234");
        // Four frames a second apart, with greys 60 to 240, form the jump sequence.
        for (int i = 1; i <= 4; i++) GalleryHost.jpeg(new File(dir, "jump_0" + i + ".jpg"), 40, 30, 60 * i, GalleryTest.DAY1 + 1000 * i);
        AppDriver app = GalleryHost.startWithVenue("1234");
        PhotoViewerActivity viewer = open(app, "jump_01.jpg");
        // The slideshow starts by itself and steps through the sequence's frames every 250 ms.
        assertTrue(viewer.animationRunning());
        // Share is hidden while the slideshow runs. animationIndex moving shows the slideshow is
        // stepping, and Play stops it.
        assertEquals(View.INVISIBLE, app.view(R.id.PhotoViewerBtnShare).getVisibility());
        int start = viewer.mPlayableItem.animationIndex;
        app.waitFor(() -> viewer.mPlayableItem.animationIndex != start, 5000);
        app.click(R.id.PhotoViewerPlay);
        assertFalse(viewer.animationRunning());

        app.click(R.id.PhotoViewerBtnShare);
        // The shared intent is the EXTRA_INTENT of the last chooser sent.
        Intent send = app.external.get(app.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        File mp4 = new File(dir, "export/jump_01.mp4");
        // The MP4 is written to the venue's export folder and shared through the FileProvider URI
        // for that path.
        assertEquals(Uri.parse("content://com.mellezo.samplecode.fileprovider/files/1234/export/jump_01.mp4"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4));
        // The video holds 3 frames lasting 0.75 s in all, 0.25 s each.
        assertEquals(3, demuxer.getVideoTrack().getMeta().getTotalFrames());
        assertEquals(0.75, demuxer.getVideoTrack().getMeta().getTotalDuration(), 0.01);
    }

    /** A frame whose picture no longer decodes: no video is shared, and none is left to share later. */
    @Test
    public void anAnimationWithAFrameThatFailsIsNotShared() throws Exception {
        File dir = GalleryHost.folder("1234");
        for (int i = 1; i <= 4; i++) GalleryHost.jpeg(new File(dir, "jump_0" + i + ".jpg"), 40, 30, 60 * i, GalleryTest.DAY1 + 1000 * i);
        AppDriver app = GalleryHost.startWithVenue("1234");
        PhotoViewerActivity viewer = open(app, "jump_01.jpg");
        app.click(R.id.PhotoViewerPlay);
        // With the slideshow stopped, the second sequence item's thumbnail is overwritten with
        // three bytes that are not a JPEG.
        Files.write(new File(viewer.mPlayableItem.playableSequenceItems.get(1).thumbPath).toPath(), new byte[] {1, 2, 3});
        int shared = app.external.size();
        // Sharing then sends no intent and leaves no MP4 in export.
        app.click(R.id.PhotoViewerBtnShare);
        assertEquals(shared, app.external.size());
        assertFalse(new File(dir, "export/jump_01.mp4").exists());
    }

    @Test
    public void sharesAPhotoAndCopiesItIntoThePhoneGallery() throws Exception {
        File dir = GalleryHost.folder("1234");
        GalleryHost.jpeg(new File(dir, "a.jpg"), 40, 30, 100, GalleryTest.DAY1);
        AppDriver app = GalleryHost.startWithVenue("1234");
        open(app, "a.jpg");
        // A single photo goes out as ACTION_SEND of type image/jpg with its FileProvider URI.
        // Sharing also inserts one media store row, whose file receives bytes.
        app.click(R.id.PhotoViewerBtnShare);
        Intent send = app.external.get(app.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        assertEquals(Uri.parse("content://com.mellezo.samplecode.fileprovider/files/1234/a.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, GalleryHost.Media.rows.size());
        assertTrue(GalleryHost.Media.data.get(0).length() > 0);
    }
}
