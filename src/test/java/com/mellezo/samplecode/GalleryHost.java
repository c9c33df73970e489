/*
 * Builds the phone side that the gallery, import and viewer tests run against: two content
 * providers under the authorities docs and media, a reset routine, and helpers that drive the app
 * and read the gallery screen. phone() must run before each test, because both providers keep
 * their content in static collections that outlive a test, and FileProvider caches its roots
 * statically as well. Tests register picker documents with Docs.add and write media with jpeg.
 * They then start the app with startWithVenue and act on and inspect screens with press,
 * dialogButton, tiles and tile. Media keeps every image the app inserts, so tests can count rows
 * and check the bytes written.
 */
package com.mellezo.samplecode;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the phone gives the gallery tests: a document provider for the picker, a media store, and media files. */
class GalleryHost {
    /** The phone's documents, as a picker's provider serves them: content://docs/document/NAME. */
    public static class Docs extends ContentProvider {
        /**
         * Maps a document id to its backing file. query and openFile look files up by the decoded
         * last path segment, so an id must be registered through add before its URI is used.
         */
        static final Map<String, File> files = new HashMap<>();

        /**
         * Encoding keeps a colon, as in image:1, inside one path segment, and getLastPathSegment
         * decodes it back to image:1, the key both maps hold. Adding the same id again replaces
         * the earlier file and name.
         */
        static Uri add(String id, String displayName, File file) {
            files.put(id, file);
            names.put(id, displayName);
            return Uri.parse("content://docs/document/" + Uri.encode(id));
        }

        /**
         * Holds the display name per id, reported as DISPLAY_NAME. It is kept apart from the file,
         * so a document can be called Beach Day.jpg while it is stored as 1.jpg.
         */
        static final Map<String, String> names = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and sort order, and returns one row with the display
         * name and the file's length in bytes.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            String id = uri.getLastPathSegment();
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[] {names.get(id), files.get(id).length()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Documents open read-only. The override declares no checked exception, so a
                // failure to open is rethrown wrapped.
                return ParcelFileDescriptor.open(files.get(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        /**
         * Reports no MIME type, and insert, delete and update change nothing, so the app can only
         * read documents.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The phone's media store: keeps inserted images (TITLE made from DISPLAY_NAME, as Android does) and their bytes. */
    public static class Media extends ContentProvider {
        /**
         * Rows are kept in insert order. Row n, counting from 1, is the one whose URI ends in n,
         * and its bytes go to data at index n - 1.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        /**
         * Runs parallel to rows. insert only names each file; the file is created when the app
         * opens the row for writing.
         */
        static final List<File> data = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Copies the caller's values, sets TITLE from DISPLAY_NAME and names a cache file. For
         * example, the first insert makes rows size 1, names media1.jpg and returns the given URI
         * with /1 appended. Being synchronized with query, an insert never overlaps a query's walk
         * over rows.
         */
        @Override public synchronized Uri insert(Uri uri, ContentValues v) {
            ContentValues row = new ContentValues(v);
            row.put(MediaStore.Images.Media.TITLE, v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            rows.add(row);
            data.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + rows.size() + ".jpg"));
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }
        /**
         * Returns every stored row whatever the selection, with one column per requested name; a
         * name a row lacks gives null. The caller must pass a projection, because its length sizes
         * the cursor.
         */
        @Override public synchronized Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                c.addRow(values);
            }
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // The last segment is the 1-based row number from insert, so /1 maps to data index
                // 0. MODE_CREATE lets the app write into a file that does not exist yet.
                File f = data.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        /**
         * Every row reports image/jpeg. update claims one changed row and delete claims none;
         * neither touches rows.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
    }

    /** Sets up the phone's side: document and media providers, free space. */
    static void phone() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; each test has its own files folder
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // These collections are static, so they are emptied before this test's providers are
        // attached.
        Docs.files.clear();
        Docs.names.clear();
        Media.rows.clear();
        Media.data.clear();
        Robolectric.setupContentProvider(Docs.class, "docs");
        // media is MediaStore's own authority, so the app's media store inserts and opens reach
        // Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // the phone's free space: 4096-byte blocks, 1 GB free
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    /** Starts the app and chooses a bundled venue as a person does; returns the venue's media folder. */
    static AppDriver startWithVenue(String code) {
        // Types the code and an email address, submits, and passes the warning screen with its
        // continue button if that screen comes up. It returns the driver, now on whatever screen
        // follows.
        AppDriver app = new AppDriver().start(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        app.type(R.id.get_supplier_code_entry, code).type(R.id.get_supplier_user_email_address_entry, "me@example.com")
                .click(R.id.get_supplier_code_entry_menu_btn);
        if (app.top() instanceof NewSupplierWarningActivity) app.click(R.id.new_supplier_warning_continue_btn);
        return app;
    }

    /** Answers the open dialog with one of its buttons (DialogInterface.BUTTON_*). */
    static void dialogButton(int which) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog may be a framework or an AppCompat alert dialog, and the cast follows
        // its class. A dialog must be open when this is called.
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
    }

    /** Presses one of the app's big buttons (a complex-button include). */
    static AppDriver press(AppDriver app, int id) {
        // The id names the include; the click goes to the include's inner btnComplexButton, and
        // settling then lets the next screen come to the top.
        app.top().findViewById(id).findViewById(R.id.btnComplexButton).performClick();
        return app.settle();
    }

    /**
     * A venue's media folder is its code under the app's files directory.
     */
    static File folder(String code) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), code);
    }

    /**
     * Writes a w x h JPEG of a single grey level (0 to 255 in all three channels) at quality 95,
     * creating parent folders. It then sets the modification time, which the tests use to put
     * files on days and in order.
     */
    static File jpeg(File file, int w, int h, int grey, long modified) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(grey, grey, grey));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /** The gallery's tiles, row by row, as its list adaptor makes them. */
    static List<List<View>> tiles(Activity gallery) {
        ListView list = gallery.findViewById(R.id.videoListView);
        List<List<View>> rows = new ArrayList<>();
        // Asks the adapter for a fresh view at each position rather than reading the list's
        // children, so every row is built even if it is off screen. Each call therefore returns
        // new view objects.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ViewGroup flex = row.findViewById(R.id.playableItemLayout);
            List<View> tiles = new ArrayList<>();
            for (int j = 0; j < flex.getChildCount(); j++) tiles.add(flex.getChildAt(j));
            rows.add(tiles);
        }
        return rows;
    }

    /**
     * Matches on the file name of the tile's PlayableItem path only. Because it throws
     * AssertionError when nothing matches, a bare call serves as a check that the tile exists.
     */
    static View tile(Activity gallery, String fileName) {
        for (List<View> row : tiles(gallery))
            for (View t : row) if (new File(((PlayableItem) t.getTag()).path).getName().equals(fileName)) return t;
        throw new AssertionError("no tile " + fileName);
    }
}
