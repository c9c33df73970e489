/*
 * Drives the app from the main menu through importing picked phone documents and through the
 * gallery screen. It checks files in the venue folder, intents the app sends, and rows in
 * GalleryHost.Media. setUp resets the phone's providers before each test. Each test writes its
 * venue folder's media before starting the app, so the gallery lists that media when opened.
 * Picker results are handed back with answer, and Copy/Link and confirmation dialogs are answered
 * with GalleryHost.dialogButton.
 */
package com.mellezo.samplecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Import from the phone and the media gallery, from the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * DAY2 is exactly 86,400,000 ms (one day) after DAY1, so files stamped with the two fall on
     * different days. Tests add minutes or seconds to DAY1 to order files within a day.
     */
    static final long DAY1 = 1709640000000L, DAY2 = DAY1 + 86400000L;

    @Before
    public void setUp() throws Exception {
        GalleryHost.phone();
    }

    private static void answer(AppDriver app, Intent result) {
        // The picker the app launched is the last intent in the driver's external list. Removing
        // it keeps later size checks counting only new intents. The result then goes to the top
        // activity as RESULT_OK, and settling lets the import begin.
        Intent picker = app.external.remove(app.external.size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(app.top()).receiveResult(picker, Activity.RESULT_OK, result);
        app.settle();
    }


    /** A video file whose first frame the host's media retriever gives as w x h. */
    private static void video(File f, int w, int h, long modified) throws Exception {
        // Writes 100 zero bytes and registers a w x h bitmap with Robolectric's media retriever as
        // the file's frame at time 0, so the app gets that frame when it asks for the first one.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[100]);
        f.setLastModified(modified);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(f.getPath()), 0, Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    /**
     * Returns file names in dir ending in ext, sorted. dir must exist, since list gives null for a
     * missing folder.
     */
    private static String[] names(File dir, String ext) {
        String[] n = dir.list((d, name) -> name.endsWith(ext));
        Arrays.sort(n);
        return n;
    }

    @Test
    public void importsPickedPhotoAndVideoByCopyOrLink() throws Exception {
        AppDriver app = GalleryHost.startWithVenue("1234");
        // The picked files sit in a phone folder beside the venue folder, so only imported copies
        // land in the venue folder.
        File dir = GalleryHost.folder("1234"), phone = new File(dir.getParentFile(), "phone");
        // The id image:1 and the display name Beach Day.jpg differ from the file name 1.jpg, so
        // the expected names below can only come from the display name.
        Uri photo = GalleryHost.Docs.add("image:1", "Beach Day.jpg", GalleryHost.jpeg(new File(phone, "1.jpg"), 40, 30, 90, DAY1));
        File clip = new File(phone, "2.mp4");
        Files.write(clip.toPath(), new byte[5000]);
        Uri linked = GalleryHost.Docs.add("video:2", "Ride Clip.mp4", clip);

        // Several picks: the photo is copied; the video asks Copy or Link, and the screen waits for the answer.
        GalleryHost.press(app, R.id.mainMenuImportFromSD);
        assertTrue(app.top() instanceof DownloadMenuActivity);
        Intent picked = new Intent();
        // Two picks arrive as ClipData items, the multiple-selection form of an open-document
        // result.
        picked.setClipData(new ClipData("picks", new String[] {"*/*"}, new ClipData.Item(photo)));
        picked.getClipData().addItem(new ClipData.Item(linked));
        answer(app, picked);
        // The photo is copied without asking. One JPEG appears while the video's Copy or Link
        // dialog is still open, and the download screen stays on top.
        app.waitFor(() -> names(dir, ".jpg").length == 1, 10000);
        assertTrue(app.top() instanceof DownloadMenuActivity);
        GalleryHost.dialogButton(DialogInterface.BUTTON_NEGATIVE); // Link
        app.waitFor(() -> app.top() instanceof MainMenuActivity, 10000);

        String jpg = names(dir, ".jpg")[0];
        // The copy is named F, digits, an underscore and the display name in lower case, and the
        // original-name record drops the extension.
        assertTrue(jpg, jpg.matches("F\\d+_beach day\\.jpg"));
        assertEquals("Beach Day", Utilities.readOriginalFilename(new File(dir, jpg)));
        // A linked video is stored as a .uri file holding the document URI as text, not as a copy
        // of its bytes.
        String link = names(dir, ".uri")[0];
        assertEquals(linked.toString(), Utilities.getTextFromFile(new File(dir, link).getPath()));
        assertEquals("Ride Clip", Utilities.readOriginalFilename(new File(dir, link)));

        // One pick, copied: the video keeps its display name.
        GalleryHost.press(app, R.id.mainMenuImportFromSD);
        // A single pick arrives in the result's data instead of ClipData.
        answer(app, new Intent().setData(linked));
        GalleryHost.dialogButton(DialogInterface.BUTTON_POSITIVE); // Copy
        app.waitFor(() -> app.top() instanceof MainMenuActivity, 10000);
        // The copy matches the 5000-byte clip byte for byte and is named ridexclip.mp4, after the
        // display name Ride Clip.mp4.
        assertTrue(Arrays.equals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(dir, "ridexclip.mp4").toPath())));
        assertEquals("Ride Clip", Utilities.readOriginalFilename(new File(dir, "ridexclip.mp4")));
        assertTrue(app.view(R.id.mainMenuGallery) != null && ((MainMenuActivity) app.top()).galleryEnabled);
    }

    @Test
    public void galleryShowsDaysSequencesAnd360() throws Exception {
        File dir = GalleryHost.folder("1234");
        // Four photos, jump_01 to jump_04, a minute apart with greys 50 to 200, plus early.jpg a
        // minute before them, all on DAY1. spin.mp4 is alone on DAY2, with a square 64 x 64 frame.
        for (int i = 1; i <= 4; i++) GalleryHost.jpeg(new File(dir, "jump_0" + i + ".jpg"), 40, 30, 50 * i, DAY1 + 60000 * i);
        GalleryHost.jpeg(new File(dir, "early.jpg"), 40, 30, 10, DAY1 - 60000);
        video(new File(dir, "spin.mp4"), 64, 64, DAY2);

        AppDriver app = GalleryHost.startWithVenue("1234");
        GalleryHost.press(app, R.id.mainMenuGallery);
        PlayableListActivity gallery = (PlayableListActivity) app.top();
        List<List<View>> rows = GalleryHost.tiles(gallery);
        // There are two rows for the two days. The DAY1 row holds all five photos, led by jump_01,
        // which is marked as the first of a sequence with 3 sequence items.
        assertEquals(2, rows.size());
        assertEquals(5, rows.get(0).size());
        PlayableItem first = (PlayableItem) rows.get(0).get(0).getTag();
        assertTrue(first.path.endsWith("jump_01.jpg"));
        assertTrue(first.isFirstInAnimationSequence);
        assertEquals(3, first.playableSequenceItems.size());
        List<PlayableItem> items = new ArrayList<>();
        for (List<View> row : rows) for (View t : row) items.add((PlayableItem) t.getTag());
        // Checks, sign for sign, that compareTo is antisymmetric over every pair of tiles. A sort
        // whose comparison breaks this can throw, or give an order that depends on the input
        // order.
        for (PlayableItem a : items)
            for (PlayableItem b : items) assertEquals(Integer.signum(a.compareTo(b)), -Integer.signum(b.compareTo(a)));
        // The day header sits in the same row as the tile, so it is found through the tile's root
        // view; its text is DAY2 formatted with PlayableItem.df.
        TextView header = (TextView) GalleryHost.tile(gallery, "spin.mp4").getRootView().findViewById(R.id.playableItemHeaderText);
        assertEquals(PlayableItem.df.format(new java.util.Date(DAY2)), header.getText().toString());

        View spin = GalleryHost.tile(gallery, "spin.mp4");
        // Opening the gallery wrote a thumbnail file for the video. Clicking the video starts
        // VideoPlayerActivity for a result, with a list holding that one item.
        assertTrue(new File(((PlayableItem) spin.getTag()).thumbPath).exists());
        spin.performClick();
        Intent play = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, ((ArrayList<?>) play.getSerializableExtra(PlayableListActivity.PLAYABLE_LIST)).size());
    }

    @Test
    public void linkWithoutAPathLeavesTheRestListed() throws Exception {
        File dir = GalleryHost.folder("1234");
        GalleryHost.jpeg(new File(dir, "a.jpg"), 40, 30, 80, DAY1);
        // A .uri file whose content URI has an authority but no path. Listing it must not stop
        // a.jpg from getting a tile, and tile throws if that tile is missing.
        Files.write(new File(dir, "F1_site.uri").toPath(), "content://docs".getBytes());
        AppDriver app = GalleryHost.startWithVenue("1234");
        GalleryHost.press(app, R.id.mainMenuGallery);
        GalleryHost.tile(app.top(), "a.jpg");
    }

    @Test
    public void dualVenuePairsABVideosAndSwapsTheView() throws Exception {
        File dir = GalleryHost.folder("coaster");
        // The a and b videos share the F100 prefix and differ in the digits before their final
        // letter; F100_solo has no partner.
        for (String n : new String[] {"F100_2024x0305x120004xa.mp4", "F100_2024x0305x120006xb.mp4", "F100_solo.mp4"})
            video(new File(dir, n), 64, 36, DAY1);
        AppDriver app = GalleryHost.startWithVenue("coaster");
        GalleryHost.press(app, R.id.mainMenuGallery);
        PlayableListActivity gallery = (PlayableListActivity) app.top();
        // The pair shows as one tile, so the row has 2 tiles: the pair and the solo video. The a
        // tile carries the b video as its dualSecondItem.
        assertEquals(2, GalleryHost.tiles(gallery).get(0).size());
        View a = GalleryHost.tile(gallery, "F100_2024x0305x120004xa.mp4");
        assertTrue(((PlayableItem) a.getTag()).dualSecondItem.path.endsWith("120006xb.mp4"));
        assertEquals(View.VISIBLE, app.view(R.id.PlayableListBtnSwapView).getVisibility());
        // Each click on the pair starts the dual player with the current view type, and the swap
        // button then switches it. The first click therefore sends ViewTypeInside and the second
        // sends ViewTypeOnTop.
        for (int type : new int[] {PlayableListActivity.ViewTypeInside, PlayableListActivity.ViewTypeOnTop}) {
            a.performClick();
            Intent dual = shadowOf(gallery).getNextStartedActivityForResult().intent;
            assertEquals(VideoDualVLCPlayerActivity.class.getName(), dual.getComponent().getClassName());
            assertEquals(type, dual.getIntExtra(PlayableListActivity.PLAYABLE_VIEW_TYPE, -1));
            app.click(R.id.PlayableListBtnSwapView);
        }
        // A video without a partner opens the single VLC player.
        GalleryHost.tile(gallery, "F100_solo.mp4").performClick();
        assertEquals(VideoVLCPlayerActivity.class.getName(), shadowOf(gallery).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void sharesAllPhotosAndCopiesThemIntoThePhoneGallery() throws Exception {
        File dir = GalleryHost.folder("1234");
        // a is on DAY1, and b and c are on DAY2 with c a second after b, so sharing everything
        // gives one chooser per day.
        GalleryHost.jpeg(new File(dir, "a.jpg"), 40, 30, 80, DAY1);
        GalleryHost.jpeg(new File(dir, "b.jpg"), 40, 30, 80, DAY2);
        GalleryHost.jpeg(new File(dir, "c.jpg"), 40, 30, 80, DAY2 + 1000);
        AppDriver app = GalleryHost.startWithVenue("1234");
        GalleryHost.press(app, R.id.mainMenuGallery).click(R.id.PlayableListBtnShare);
        GalleryHost.dialogButton(DialogInterface.BUTTON_POSITIVE);
        app.settle();
        assertEquals(2, app.external.size()); // one chooser per day
        Intent send = null;
        for (Intent chooser : app.external) {
            // Each chooser wraps its send intent in EXTRA_INTENT; the DAY2 one is the one carrying
            // two streams.
            Intent i = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
            if (i.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size() == 2) send = i;
        }
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Streams go through the app's FileProvider authority. Reading the first one through the
        // resolver gives b.jpg's bytes, so b comes first.
        assertEquals("com.mellezo.samplecode.fileprovider", uris.get(0).getAuthority());
        byte[] shared = Files.readAllBytes(new File(dir, "b.jpg").toPath());
        try (java.io.InputStream in = app.top().getContentResolver().openInputStream(uris.get(0))) {
            assertTrue(Arrays.equals(shared, in.readAllBytes()));
        }
        // The media store copies happen in the background. The wait ends when all three photos
        // have rows and the delete button is visible, and the third row's file has then received
        // bytes.
        app.waitFor(() -> GalleryHost.Media.rows.size() == 3 && app.view(R.id.PlayableListBtnDelete).getVisibility() == View.VISIBLE, 10000);
        assertTrue(GalleryHost.Media.data.get(2).length() > 0);
        // A second share reads the gallery rows the first one made.
        app.click(R.id.PlayableListBtnShare);
        GalleryHost.dialogButton(DialogInterface.BUTTON_POSITIVE);
        app.settle();
        // The second share adds two more choosers, one per day, making four.
        assertEquals(4, app.external.size());
    }

    @Test
    public void deleteAllIsCarriedOutByTheMainMenu() throws Exception {
        File dir = GalleryHost.folder("1234");
        GalleryHost.jpeg(new File(dir, "a.jpg"), 40, 30, 80, DAY1);
        AppDriver app = GalleryHost.startWithVenue("1234");
        GalleryHost.press(app, R.id.mainMenuGallery);
        // Opening the gallery writes thumbnails into the venue's thumbs folder. After confirmed
        // delete-all, the main menu is back, the photos and thumbnails are gone, and after another
        // settle the gallery is disabled.
        assertTrue(new File(dir, "thumbs").list().length > 0);
        app.click(R.id.PlayableListBtnDelete);
        GalleryHost.dialogButton(DialogInterface.BUTTON_POSITIVE);
        app.settle();
        assertTrue(app.top() instanceof MainMenuActivity);
        assertEquals(0, names(dir, ".jpg").length);
        assertEquals(0, new File(dir, "thumbs").list().length);
        app.settle();
        assertFalse(((MainMenuActivity) app.top()).galleryEnabled);
    }

    /** A viewer's deletion list goes from the gallery to the main menu, which deletes and reopens the gallery. */
    @Test
    public void viewerDeletionIsCarriedOutByTheMainMenu() throws Exception {
        File dir = GalleryHost.folder("1234");
        GalleryHost.jpeg(new File(dir, "a.jpg"), 40, 30, 80, DAY1);
        GalleryHost.jpeg(new File(dir, "b.jpg"), 40, 30, 80, DAY1 + 1000);
        AppDriver app = GalleryHost.startWithVenue("1234");
        GalleryHost.press(app, R.id.mainMenuGallery);
        GalleryHost.tile(app.top(), "a.jpg").performClick();
        app.settle();
        assertTrue(app.top() instanceof PhotoViewerActivity);
        app.click(R.id.PhotoViewerBtnDelete);
        GalleryHost.dialogButton(DialogInterface.BUTTON_POSITIVE);
        app.settle();
        assertTrue(app.top() instanceof MainMenuActivity);
        // Advances the main looper 300 ms so that work posted with a delay runs before the files
        // and the top screen are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        app.settle();
        // Only the viewed photo and its thumbnail go; b.jpg stays, and the gallery is open again.
        assertFalse(new File(dir, "a.jpg").exists());
        assertFalse(new File(dir, "thumbs/a_thumb.jpg").exists());
        assertTrue(new File(dir, "b.jpg").exists());
        assertTrue(app.top() instanceof PlayableListActivity);
    }
}
