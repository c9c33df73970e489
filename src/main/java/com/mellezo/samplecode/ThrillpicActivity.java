/*
 * Shared activity behaviour for scanning, previewing and exporting media. gatherFileInformation
 * lists the folder from settings and groups numbered photos through photoAnimatedSequences. It
 * then classifies each file by extension, finds or renders a thumbnail through getThumbFilePath,
 * tests videos with is360Video, and fills arrPlayableItemList, which the count and list helpers
 * read. Gallery export is tracked by writing images to MediaStore under ThrillpicGalleryTitle,
 * with the export name as description, and reading those descriptions back. settings is rebuilt in
 * onCreate, onResume and onActivityResult and must exist before the scan, button or page methods
 * run; mToolbarIds must be set before showToolbars.
 */
package com.mellezo.samplecode;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;

public class ThrillpicActivity extends AppCompatActivity {

    /**
     * Suffix that joins a playable's base name to its thumbnail name, and that
     * getFileBaseNameOfThumb cuts off again to match them; for "clip.jpg" the generated thumbnail
     * is "<thumb dir>/clip_thumb.jpg".
     */
    static final String THUMB_NAME_PART = "_thumb";
    /**
     * Minimum photo count for an animation sequence, used both for the early exit and for the
     * final group filter in photoAnimatedSequences; it is static but not final, so changing it
     * affects every instance.
     */
    static int MIN_ANIMATED_SEQ_SIZE = 4;
    /**
     * Exact TITLE written by insertIntoGallery and matched by getGalleryFileNamesByPlace, so a
     * change here hides images that were exported under the old title.
     */
    protected static final String ThrillpicGalleryTitle = "Thrillpic Gallery";
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Request code passed to requestPermissions; a permission result for this request arrives with
     * code 1.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write are requested together whenever write access is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // ******************************
    // Basic member variables
    // ******************************
    Settings settings;
    /**
     * Cleared by syncStarted, set by syncError and read by syncComplete to decide whether the
     * completion toast appears.
     */
    Boolean bSyncErrorFound = false;
    /**
     * Decides whether a pending go-home flag is consumed here (true) or makes this activity finish
     * (false); defaults to false.
     */
    Boolean mIsTopLevel = false;

    // ******************************
    // Toolbars
    // ******************************
    Boolean allowToolbarFade = true;
    /**
     * Holds the last sync error only when syncError was allowed to keep it; syncStarted empties
     * it.
     */
    String syncErrorMessage = "";
    /**
     * Ids of the ViewGroups that showToolbars fades; it must be assigned before showToolbars runs,
     * because the loop reads its length.
     */
    protected int[] mToolbarIds;
    /**
     * The pending one-shot fade-out timer, or null when none is pending or it was cancelled.
     */
    protected Timer mShowToolbarTimer = null;

    /**
     * One retriever is shared by is360Video and getThumbFilePath; each call sets its own data
     * source before reading a frame, so the previous source never carries over.
     */
    public MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    /**
     * Reference to this activity, passed as the toast context by the sync and snapshot error
     * paths.
     */
    protected ThrillpicActivity thrillPicActivity = this;

    // ******************************
    // Items that are discovered on the device
    // ******************************
    ArrayList<PlayableItem> arrPlayableItemList = new ArrayList<PlayableItem>();
    /**
     * Replaced on each gatherFileInformation run with the result of photoAnimatedSequences.
     */
    ArrayList<AnimatedSequenceItems> arrAnimatedSequenceItems= new ArrayList<AnimatedSequenceItems>();

    /**
     * Calls the AppCompatActivity implementation directly, skipping any override of getPackageName
     * lower in the hierarchy.
     */
    public String getRawPackageName() {
        return super.getPackageName();
    }

    /**
     * Internal storage is always queried; external storage only when read permission is granted.
     * Internal names come first, and duplicates are kept because the lists are simply
     * concatenated.
     */
    protected ArrayList<String> getGalleryFileNames() {
        ArrayList<String> arrGalleryFileNames = getGalleryFileNamesByPlace(false);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ArrayList<String> arrGalleryFileNamesExt = getGalleryFileNamesByPlace(true);
            arrGalleryFileNames.addAll(arrGalleryFileNamesExt);
        }
        return arrGalleryFileNames;
    }

    /**
     * Collects the DESCRIPTION of each MediaStore image whose TITLE equals ThrillpicGalleryTitle.
     * Since insertIntoGallery stores fileNameForExport as the description, the result is the list
     * of export names already in the chosen store, ordered by bucket display name.
     */
    protected ArrayList<String> getGalleryFileNamesByPlace(Boolean bRemovable) {
        String[] projection = { MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DESCRIPTION};

        ArrayList<String> arrGalleryFileNames = new ArrayList<String>();
        // The flag only picks the content Uri: false queries internal storage, true queries
        // external storage.
        Uri store = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        if (bRemovable) {
            store = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        Cursor cursor = getApplicationContext().getContentResolver().query(store, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        // Loop through, get each path...
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Boolean bValidFound = false;

            int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            // getColumnIndex returns -1 when the column is absent, which leaves the row unmatched.
            if (pathColumn > -1) {
                String strPath = cursor.getString(pathColumn);
                if (strPath.equals(ThrillpicGalleryTitle)) {
                    bValidFound = true;
                }
            }

            if (bValidFound) {
                int descColumn = cursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION);
                if (descColumn > -1) {
                    String strDesc = cursor.getString(descColumn);
                    // Rows with a null or empty description are skipped, so each entry is a usable
                    // export name.
                    if (strDesc != null && !strDesc.isEmpty()) {
                        arrGalleryFileNames.add(strDesc);
                    }
                }
            }

            cursor.moveToNext();
        }
        // The cursor is closed only after the loop has read every row.
        cursor.close();

        return arrGalleryFileNames;
    }

    /**
     * Stores the bitmap with the shared gallery title and the item's export name as description,
     * which is what hasBeenExportedToGallery later looks for; a null Uri from insertImage means
     * the insert failed and gives false.
     */
    protected static Boolean insertIntoGallery(ContentResolver cr, Bitmap myBitmap, PlayableItem item) {
        String uri = MediaStore.Images.Media.insertImage(cr, myBitmap, ThrillpicGalleryTitle, item.fileNameForExport());
        if (uri != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only write permission is checked; when it is missing, both storage permissions are
     * requested. The request is asynchronous, so access is not granted yet when this method
     * returns.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Exact, case-sensitive linear match of the item's export name against names from
     * getGalleryFileNames; the first hit ends the search.
     */
    protected Boolean hasBeenExportedToGallery(ArrayList<String> arrGalleryFileNames, PlayableItem item) {
        String strFileName = item.fileNameForExport();
        Boolean bHasBeenExported = false;

        for(String s : arrGalleryFileNames) {
            if (s.equals(strFileName)) {
                bHasBeenExported = true;
                break;
            }
        }

        return bHasBeenExported;
    }

    /**
     * The View argument is not used; the activity just finishes.
     */
    public void backPressed(View view) {
        finish();
        return;
    }

    /**
     * A top-level activity clears the go-home flag and stays. Any other sets it and finishes, so
     * each non-top-level activity resumed next finishes in onResume until a top-level one clears
     * the flag.
     */
    public void homePressed(View view) {
        if (mIsTopLevel) {
            settings.setGoHome(false);
        } else {
            settings.setGoHome(true);
            finish();
        }
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // settings is created right after super.onCreate so that later setup code can read it.
        settings = new Settings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Settings are rebuilt on every resume so that values changed elsewhere, including the
        // go-home flag, are seen here.
        settings = new Settings(this);
        // Same unwinding rule as homePressed: the top-level activity consumes the flag, any other
        // activity finishes and passes it on.
        if (settings.getGoHome()){
            if (mIsTopLevel) {
                settings.setGoHome(false);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refresh the app settings...
        settings = new Settings(this);
    }

    /**
     * Walks the children of the given ViewGroup by index. Children without a MainViewerTag are
     * brought to the front and their background alpha lowered to 50 of 255 (about 20 percent),
     * which leaves the tagged main viewer behind them.
     */
    protected void sendDisplayToBack(int activityScrollID) {
        ViewGroup scrollView = (ViewGroup)findViewById(activityScrollID);
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            View v = scrollView.getChildAt(i);

            Boolean bIsMainViewer = false;
            if (v.getTag() != null) {
                if (v.getTag() instanceof MainViewerTag) {
                    bIsMainViewer = true;
                }
            }
            if (bIsMainViewer == false) {
                v.bringToFront();

                Drawable d = v.getBackground();
                if (d != null) {
                    d.setAlpha(50);
                }

            }
        }
    }

    /**
     * Long-duration toast; popupMessage with two arguments gives the short one.
     */
    protected void popupMessageL(ThrillpicActivity activity, final String msg) {
        popupMessage(activity, msg, true);
    }

    protected void popupMessage(ThrillpicActivity activity, final String msg) {
        popupMessage(activity, msg, false);
    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread, including the toolbar
     * timer thread.
     */
    public void popupMessage(final ThrillpicActivity activity, final String msg, final boolean bLong) {
        runOnUiThread(new Runnable() {
            public void run() {
                int nHowLong = Toast.LENGTH_SHORT;
                if (bLong) {
                    nHowLong = Toast.LENGTH_LONG;
                }
                Toast.makeText(activity, msg, nHowLong).show();

            }
        });
    }

    /**
     * Cancels the pending fade-out and clears the field; a second call does nothing because the
     * field is already null.
     */
    protected void cancelToolbarTimer(){
        if (mShowToolbarTimer != null) {
            mShowToolbarTimer.cancel();
            mShowToolbarTimer = null;
        }
    }

    /**
     * Fades every toolbar in mToolbarIds to full or zero alpha over 250 ms. When showing, it
     * starts a one-shot 2000 ms timer that hides them again; for example, showing at t=0 gives
     * full opacity by 250 ms and a fade-out starting at 2000 ms.
     */
    protected void showToolbars(boolean bShow) {
        float alphaValue = 0.0f;
        if (bShow) alphaValue = 1.0f;
        for (int i = 0; i < mToolbarIds.length; i++) {
            ViewGroup vg = (ViewGroup) findViewById(mToolbarIds[i]);
            vg.animate().alpha(alphaValue).setDuration(250);
        }
        if (bShow) {
            // Each show starts a new Timer with its own background thread; cancelToolbarTimer is
            // the way to stop it before it fires.
            mShowToolbarTimer = new Timer();
            mShowToolbarTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs once after the delay, to fade the toolbars out again
                    toolbarTimerMethod();
                }
            }, 2000);
        }
    }

    /**
     * Hiding passes false to showToolbars, so no further timer is scheduled; setting
     * allowToolbarFade to false keeps the toolbars visible when the timer fires.
     */
    protected Runnable toolbarTimerMethodRun = new Runnable() {
        @Override
        public void run() {
            // This code will always run on the UI thread, therefore is safe to modify UI elements.
            if (allowToolbarFade) {
                showToolbars(false);
            }
        }
    };

    /**
     * Called on the Timer thread and hands the work to the UI thread, because the views may only
     * be animated there.
     */
    protected void toolbarTimerMethod() {
        runOnUiThread(toolbarTimerMethodRun);
    }

    /**
     * Strips the last extension from the file name, e.g. "clip.final.mp4" gives "clip.final". A
     * name with no dot, or whose only dot is first (".hidden"), gives "".
     */
    protected String getFileBaseName(File f) {
        String strPhotoName = f.getName();
        int lastDot = strPhotoName.lastIndexOf(".");
        if (lastDot > 0) {
            return strPhotoName.substring(0, lastDot);
        } else {
            return "";
        }
    }

    /**
     * Same as getFileBaseName but on the whole path, e.g. "/sdcard/app/clip.mp4" gives
     * "/sdcard/app/clip"; used to name snapshots next to their source file.
     */
    protected String getPathBaseName(File f) {
        String strPhotoName = f.getPath();
        int lastDot = strPhotoName.lastIndexOf(".");
        if (lastDot > 0) {
            return strPhotoName.substring(0, lastDot);
        } else {
            return "";
        }
    }
    /**
     * Maps a thumbnail file back to its playable's base name, e.g. "clip_thumb.jpg" gives
     * "clip_thumb", the marker sits at index 4, and the result is "clip". A missing marker, or one
     * at the start, gives "".
     */
    protected String getFileBaseNameOfThumb(File f) {
        String strWorking = getFileBaseName(f);
        int indexUnderscore = strWorking.lastIndexOf(THUMB_NAME_PART);
        if (indexUnderscore > 0) {
            return strWorking.substring(0, indexUnderscore);
        } else {
            return "";
        }
    }

    /**
     * Treats a first frame with equal width and height as 360 footage, for local videos and for
     * links. Errors while reading a link are caught and logged, while setDataSource errors for a
     * local file reach the caller.
     */
    protected Boolean is360Video(File playableFile, boolean bVideo, boolean bVideoLink, boolean bPhoto) {
        Boolean bFound = false;
        if (bVideo == true) {
            mediaMetadataRetriever.setDataSource(playableFile.getPath());
            // OPTION_CLOSEST asks for the frame nearest to time 0 microseconds, not only a key
            // frame.
            Bitmap bmp = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
            if (bmp != null) {
                if (bmp.getHeight() == bmp.getWidth()) {
                    bFound = true;
                }
            }
        }
        if (bVideoLink == true) {
            // A .uri file holds the link text, which is parsed and opened with this activity as
            // context.
            String strUrl = Utilities.getTextFromFile(playableFile.getPath()); // Read link from file
            try {
                mediaMetadataRetriever.setDataSource(this, Uri.parse(strUrl));
                Bitmap bmp = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                if (bmp != null) {
                    if (bmp.getHeight() == bmp.getWidth()) {
                        bFound = true;
                    }
                }
            } catch (Exception e) {
                Log.d("is360Video", "error");
            }
        }
        return bFound;
    }
    /**
     * Returns an existing thumbnail whose name minus "_thumb" equals the playable's base name;
     * otherwise it renders one, writes it to strPath and returns its path. "" means no thumbnail,
     * and gatherFileInformation then drops the file. If thumbs is null, reading its length throws
     * and the caller's catch drops the file as well.
     */
    protected String getThumbFilePath(String strPath, String thumbnailExtension, File playableFile, File[] thumbs, boolean bVideo, boolean bVideoLink, boolean bPhoto, boolean bInAnimation) {
        /* Get the filename of the playable */
        String strBaseNamePlayable = getFileBaseName(playableFile);

        if (strBaseNamePlayable.isEmpty()) {
            return "";
        }

        for (int nThumb = 0; nThumb < thumbs.length; nThumb++) {
            String strBaseNameThumb = getFileBaseNameOfThumb(thumbs[nThumb]);
            if (strBaseNamePlayable.equals(strBaseNameThumb)) {
                return thumbs[nThumb].getPath();
            }
        }

        // If we reach here, then no match found, so dynamically create one...
        String ThumbPath = new File(strPath + File.separator + strBaseNamePlayable + THUMB_NAME_PART + thumbnailExtension).getPath();

        Bitmap bitmap = null;
        // Videos and links get a 250x250 square; for photos this value is the target width.
        int nThumbSize = 250;
        if (bVideo == true) {
            mediaMetadataRetriever.setDataSource(playableFile.getPath());

            Bitmap bmp = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
            // When no frame can be read, the bundled thumb_360 drawable is used as the picture.
            if (bmp == null) {
                // Create a bitmap of the 360 icon
                bmp  = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_360);
            }
            // Scaling to a fixed square ignores the frame's aspect ratio.
            bitmap = Bitmap.createScaledBitmap(bmp, nThumbSize, nThumbSize, true);
        }
        if (bVideoLink == true) {
            String strUrl = Utilities.getTextFromFile(playableFile.getPath()); // Read link from file
            mediaMetadataRetriever.setDataSource(this, Uri.parse(strUrl));
            Bitmap bmp = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
            if (bmp == null) {
                // Create a bitmap of the 360 icon
                bmp  = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_360);
            }
            bitmap = Bitmap.createScaledBitmap(bmp, nThumbSize, nThumbSize, true);
        }
        if (bPhoto == true) {
            if (bInAnimation) {
                // Photos in an animation sequence get a 500 px wide thumbnail instead of 250.
                nThumbSize = 500;
            }
            // An undecodable photo returns "" right away, so no thumbnail file is written.
            Bitmap bmp = BitmapFactory.decodeFile(playableFile.getPath());
            if (bmp == null) {
                return "";
            }
            // Height follows the aspect ratio: a 4000x3000 photo gives f = 0.75 and 250 * 0.75 =
            // 187, which is odd and becomes 188; in an animation, 500 * 0.75 = 375 becomes 376.
            float f = bmp.getHeight() / (float)bmp.getWidth();
            // Maintain aspect ratio
            int newHeight = (int) (nThumbSize * f);

            // Odd heights are raised to the next even number. A height of 0, from a photo more
            // than 250 times wider than tall, stays 0; createScaledBitmap then throws, and the
            // caller's catch drops the file.
            if (newHeight > 0) {
                if ((newHeight & 1) != 0) {
                    newHeight++;
                }
            }
            bmp = Bitmap.createScaledBitmap(bmp, nThumbSize, newHeight, true);

            bitmap = bmp;
        }

        // The thumbnail is always written as JPEG at quality 75, whatever extension its name
        // carries.
        saveBitmapToFile(bitmap, ThumbPath);

        return ThumbPath;
    }

    /**
     * Renders the view at its current size into a new ARGB_8888 bitmap; a view that has not been
     * measured yet has width or height 0, and createBitmap rejects that size.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The layout is placed at (0,0) with the current size so the drawing lands at the bitmap's
        // origin.
        view.layout(0, 0, view.getWidth(), view.getHeight());
        view.draw(c);
        return b;
    }

    /**
     * buttonId names a compound button containing btnComplexButtonText, btnComplexButtonImage and
     * btnComplexButton; text, image and the enabled colours are applied in that order.
     */
    protected void setUpButton(int buttonId, String strButtonText, int resourceId){
        setUpButtonText(buttonId, strButtonText);
        setUpButtonImage(buttonId, resourceId);
        setButtonEnabled(buttonId, true, false);
    }

    protected void setUpButtonText(int resourceId, String strButtonText) {
        View btn = findViewById(resourceId);
        TextView tv = btn.findViewById(R.id.btnComplexButtonText);
        tv.setText(strButtonText);
    }

    protected void setUpButtonImage(int resourceId, int backgroundResourceId) {
        View btn = findViewById(resourceId);
        ImageView iv = btn.findViewById(R.id.btnComplexButtonImage);
        iv.setImageResource(backgroundResourceId);
    }

    /**
     * GONE hides the icon and also frees its layout space.
     */
    protected void setUpButtonHideIcon(int resourceId) {
        View btn = findViewById(resourceId);
        ImageView iv = btn.findViewById(R.id.btnComplexButtonImage);
        iv.setVisibility(View.GONE);
    };

    /**
     * Returns the inner btnComplexButton view, the one whose background setButtonEnabled
     * recolours.
     */
    protected View getButton(int resourceId) {
        View btn = findViewById(resourceId);
        return btn.findViewById(R.id.btnComplexButton);
    }

    /**
     * Acts on the outer view, so GONE removes the whole compound button from the layout.
     */
    protected void showButton(int resourceId, Boolean bShow) {
        View btn = findViewById(resourceId);
        if (bShow == true) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * Only the colours of the top and bottom layers change; the view's own enabled state is not
     * touched. darker overrides bEnable. The background must be a LayerDrawable whose two layers
     * are GradientDrawables, otherwise the casts fail.
     */
    protected void setButtonEnabled(int resourceId, boolean bEnable, boolean darker){

        View btn = findViewById(resourceId);
        View btn2 = btn.findViewById(R.id.btnComplexButton);

        // mutate gives this button its own drawable state, so recolouring does not spread to other
        // views that share the same background resource.
        LayerDrawable bgDrawable = (LayerDrawable) btn2.getBackground().mutate();
        GradientDrawable shapeTop = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.btnComplexButtonTop);
        GradientDrawable shapeBottom = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.btnComplexButtonBottom);

        if (darker) {
            shapeTop.setColor(settings.getButtonTopColourDark());
            shapeBottom.setColor(settings.getButtonBottomColourDark());
        } else {
            if (bEnable){
                shapeTop.setColor(settings.getButtonTopColour());
                shapeBottom.setColor(settings.getButtonBottomColour());
            } else {
                shapeTop.setColor(settings.getButtonTopColourDisabled());
                shapeBottom.setColor(settings.getButtonBottomColourDisabled());
            }
        }
    }

    /**
     * Saves the frame as JPEG next to the item, e.g. path "/x/clip.mp4" with count 3 gives
     * "/x/clip_3.jpg". When settings has an overlay, it is first drawn on a copy. Write errors are
     * handled inside saveBitmapToFile, so false comes only from exceptions raised here.
     */
    protected boolean takeSnapshotOfVideo(Bitmap bitmap, PlayableItem item, long count){
        // Stays the input bitmap unless an overlay is composed onto a new copy.
        Bitmap immutable = bitmap;
        try {
            // Check if watermark applies
            if (settings.hasOverlay()) {
                Bitmap bitmapImmutableOverlay = settings.getOverlay(this);

                if (bitmapImmutableOverlay != null)
                {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // The overlay is scaled to a fixed 93x79 px without filtering, whatever the
                    // frame size.
                    int newOverlayHeight = 79;
                    int newOverlayWidth = 93;

                    Bitmap bitmapImmutableVideoResize = Bitmap.createScaledBitmap(bitmapImmutableOverlay,newOverlayWidth,newOverlayHeight,false);

                    // The copy has the frame's size and config, and the frame is drawn onto it
                    // unchanged through an identity Matrix.
                    immutable = Bitmap.createBitmap(width, height, bitmap.getConfig());
                    Canvas canvas = new Canvas(immutable);
                    canvas.drawBitmap(bitmap, new Matrix(), null);

                    // Widths are taken as scaled to the canvas density.
                    double video_left = bitmap.getScaledWidth(canvas);
                    double watermark_left = bitmapImmutableVideoResize.getScaledWidth(canvas);


                    float finalX;
                    // The watermark sits 220 px below the vertical centre. For a 1920x1080 frame
                    // with equal densities, finalY = 760 and finalX = 960 + 93 = 1053; for
                    // 1080x1920, finalX = 1080 - 93 = 987, against the right edge, and finalY =
                    // 1180.
                    float finalY = (float)(height/2.0 + 220);
                    if (width > height) {
                        finalX = (float) ((float) (video_left / 2.0) + watermark_left);
                    } else {
                        finalX = (float)(video_left - watermark_left);
                    }

                    canvas.drawBitmap(bitmapImmutableVideoResize, finalX, finalY, null);
                    }
            }

            String strSnapshotName = getPathBaseName(new File(item.path)) + "_" + String.valueOf(count) + ".jpg";
            saveBitmapToFile(immutable, strSnapshotName);

            return true;
        } catch (Exception e) {
            popupMessage(thrillPicActivity, "Failed to create snaphot: " + item.path);
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Writes JPEG at quality 75, replacing any existing file at that path. Open and compress
     * errors are only logged, and a close failure also shows a toast, so callers cannot tell
     * whether the file was written.
     */
    protected void saveBitmapToFile(Bitmap bitmap, String strSnapshotName) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(strSnapshotName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);

            Log.d("Snapshot", strSnapshotName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    // Closing in finally releases the stream even when compress throws.
                    out.close();
                }
            } catch (IOException e) {
                popupMessage(thrillPicActivity, "Failed to create snapshot: " + strSnapshotName);
                e.printStackTrace();
            }
        }
    }

    /**
     * Each page method opens ShowWebPageActivity with a URL from settings under
     * ShowWebPageActivityURLTypeName; they differ only in which settings getter supplies the URL.
     */
    protected void showPreBuyPage() {
        String strURL = settings.getThrillpicPreBuyUrl();
        Intent showWebPageActivity = new Intent(this, ShowWebPageActivity.class);
        showWebPageActivity.putExtra(ShowWebPageActivity.ShowWebPageActivityURLTypeName, strURL);
        startActivity(showWebPageActivity);
        return;
    }
    protected void showMainMenuPage(){
        String strURL = settings.getThrillpicMainMenuUrl();
        Intent showWebPageActivity = new Intent(this, ShowWebPageActivity.class);
        showWebPageActivity.putExtra(ShowWebPageActivity.ShowWebPageActivityURLTypeName, strURL);
        startActivity(showWebPageActivity);
        return;
    }

    protected void showSupplierHelpPage(){
        String strURL = settings.getHelpUrl();
        Intent showDetailIntent = new Intent(this, ShowWebPageActivity.class);
        showDetailIntent.putExtra(ShowWebPageActivity.ShowWebPageActivityURLTypeName, strURL);
        startActivity(showDetailIntent);
        return;
    }
    protected void showSupplierTermsPage() {
        String strURL = settings.getTermsUrl();
        Intent showDetailIntent = new Intent(this, ShowWebPageActivity.class);
        showDetailIntent.putExtra(ShowWebPageActivity.ShowWebPageActivityURLTypeName, strURL);
        startActivity(showDetailIntent);
    }

    protected void showThrillpicUnknownVenuePage() {
        String strURL = settings.getUnknownVenueUrl();
        Intent showDetailIntent = new Intent(this, ShowWebPageActivity.class);
        showDetailIntent.putExtra(ShowWebPageActivity.ShowWebPageActivityURLTypeName, strURL);
        startActivity(showDetailIntent);
    }
    /**
     * The watermark text is the web URL from settings.
     */
    protected String getSupplierWatermarkText(){
        return  settings.getWebUrl();
    }

    protected boolean isUriAnImage(Uri uri) {
        // ToDo - improve this so it doesn't only check the tail?
        if (uri.getLastPathSegment().toLowerCase().contains("image")) { return true; }
        if (uri.getLastPathSegment().toLowerCase().contains("jpg")) { return true; }
        if (uri.getLastPathSegment().toLowerCase().contains("jpeg")) { return true; }

        if (isUriAGifImage(uri.getPath())) { return true; }

        return false;
    }

    /**
     * Suffix test only, ignoring case, so "Anim.GIF" matches, and so does any path that merely
     * ends in those three letters.
     */
    protected boolean isUriAGifImage(String filePath) {
        if (filePath.toLowerCase().endsWith("gif")) { return true; }
        return false;
    }

    /**
     * Substring tests, so any segment containing one of these words matches, e.g. "movie.webm"
     * counts because it contains "mov".
     */
    protected boolean isUriAVideo(Uri uri) {
        // ToDo - improve this so it doesn't only check the tail?
        if (uri.getLastPathSegment().toLowerCase().contains("video")) { return true; }
        if (uri.getLastPathSegment().toLowerCase().contains("mp4")) { return true; }
        if (uri.getLastPathSegment().toLowerCase().contains("mov")) { return true; }
        if (uri.getLastPathSegment().toLowerCase().contains("avi")) { return true; }
        if (uri.getLastPathSegment().toLowerCase().contains("mts")) { return true; }


        return false;
    }


    /**
     * Photos count as well as videos; true whenever the last scan kept at least one item.
     */
    protected Boolean doWeHaveFiles(){
    /* Work out the right answer to this - should primarily be based on videos, but can use others... */
        if (arrPlayableItemList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts local video files and video links together.
     */
    protected int videoCount(){
        int count = 0;
        for (int n = 0; n < arrPlayableItemList.size(); n++){
            PlayableItem item = arrPlayableItemList.get(n);
            if (item.isVideoFile ||
                item.isVideoLink
            ) {
                count++;
            }
        }
        return count;
    }

    /**
     * Joins the original names of videos and links, each followed by a comma, e.g. "a,b,"; an
     * empty list gives "".
     */
    protected  String videoList(){
        String list = "";
        for (int n = 0; n < arrPlayableItemList.size(); n++){
            PlayableItem item = arrPlayableItemList.get(n);
            if (item.isVideoFile ||
                    item.isVideoLink
            ) {
                list += item.originalFileName;
                list += ",";
            }
        }
        return list;
    }

    /**
     * Same format as videoList, for photos; GIFs are included because they are flagged as photos.
     */
    protected  String photoList(){
        String list = "";
        for (int n = 0; n < arrPlayableItemList.size(); n++){
            PlayableItem item = arrPlayableItemList.get(n);
            if (item.isPhoto) {
                list += item.originalFileName;
                list += ",";
            }
        }
        return list;
    }

    protected int photoCount(){
        int count = 0;
        for (int n = 0; n < arrPlayableItemList.size(); n++) {
            PlayableItem item = arrPlayableItemList.get(n);
            if (item.isPhoto) {
                count++;
            }
        }
        return count;
    }

    /**
     * Rebuilds both lists from the folders in settings. A missing or unreadable app folder makes
     * listFiles return null, which leaves both lists empty. Sequences are found from the full
     * listing first so each photo's membership is known during the per-file pass. Items keep the
     * order of listFiles.
     */
    protected void gatherFileInformation() {
        // #################################
        // ** Empty out the arrays
        // #################################
        arrPlayableItemList.clear();
        arrAnimatedSequenceItems.clear();

        // Get directory name
        File path = new File(settings.getAppPath());
        File pathThumb = new File(settings.getAppThumbPath());

        // #################################
        // ** Retrieve all Thumbnails
        // #################################
        File[] thumbs = pathThumb.listFiles();
        // #################################
        // ** Retrieve all Playables (photos and videos)
        // #################################
        File[] playables = path.listFiles();
        if (playables != null) {
            arrAnimatedSequenceItems = photoAnimatedSequences(playables);

            for (int nPlayable = 0; nPlayable < playables.length; nPlayable++) {
                if (playables[nPlayable].isDirectory() == false){
                    // Log name
                    String videoFullName = playables[nPlayable].getPath();
                    Log.d("THRILLPICACTIVITY", "Found file:" + videoFullName);

                    // #################################
                    // ** Check the file extension
                    // #################################
                    Boolean bVideo = false;
                    Boolean bVideoMts = false;
                    Boolean bVideoMov = false;
                    Boolean bVideoAvi = false;
                    Boolean bVideoLink = false;
                    Boolean bPhoto = false;
                    Boolean bPhotoGif = false;
                    Boolean bScreenRecording = false;

                    // Everything from the last dot in the path, lower-cased, e.g. "/x/Clip.MP4"
                    // gives ".mp4".
                    String strExtension = videoFullName.substring(videoFullName.lastIndexOf(".")).toLowerCase();

                    // A name whose last underscore part is "_SR" in any case marks a screen
                    // recording, e.g. "/x/ride_sr.mp4" gives the piece "_sr".
                    String strWithoutExt = FilenameUtils.removeExtension(videoFullName);
                    int indexUnderscore = strWithoutExt.lastIndexOf("_");
                    if (indexUnderscore > 0 && indexUnderscore < strWithoutExt.length()) {
                        String strPiece = strWithoutExt.substring(indexUnderscore, strWithoutExt.length());
                        if (strPiece.equalsIgnoreCase("_SR")) {
                            bScreenRecording = true;
                        }
                    }

                    // Only these exact lower-cased extensions count; anything else, such as
                    // ".jpeg", sets no flag and the file is skipped below.
                    if (strExtension.equals(".mp4")){
                        bVideo = true;
                    }
                    if (strExtension.equals(".mov")){
                        bVideo = true;
                        bVideoMov = true;
                    }
                    if (strExtension.equals(".avi")){
                        bVideo = true;
                        bVideoAvi = true;
                    }
                    if (strExtension.equals(".mts")){
                        bVideo = true;
                        bVideoMts = true;
                    }

                    if (strExtension.equals(".jpg")){
                        bPhoto = true;
                    }

                    if (strExtension.equals(".gif")){
                        bPhoto = true;
                        bPhotoGif = true;
                    }

                    // A .uri file holds a link. Its format flags come from a substring test on the
                    // link's last path segment (a link without one sets none), and bVideo stays
                    // false for links.
                    if (strExtension.equals(".uri")){
                        String strUrl = Utilities.getTextFromFile(videoFullName);
                        Uri uri = Uri.parse(strUrl);
                        String lastSegment = String.valueOf(uri.getLastPathSegment()).toLowerCase();
                        if (lastSegment.contains("avi")){
                            bVideoAvi = true;
                        }
                        if (lastSegment.contains("mts")){
                            bVideoMts = true;
                        }

                        if (lastSegment.contains("mov")){
                            bVideoMov = true;
                        }
                        // Links are marked only by bVideoLink, so bVideo stays false for them.
                        bVideoLink = true;
                    }

                    // Files that are neither video, link nor photo are skipped without any
                    // thumbnail work.
                    if (bVideo || bVideoLink || bPhoto) {
                        // #################################
                        // Photos only...
                        Boolean bInAnimation = false;
                        if (bPhoto){
                            // Check if the photo is part of an animation...
                            File photo = playables[nPlayable];

                            // Membership is tested only for photos whose names parse into a valid
                            // AnimatedSequenceItem.
                            AnimatedSequenceItem animatedSequenceItem = new AnimatedSequenceItem(photo);
                            if (animatedSequenceItem.isValid == true){
                                // bInAnimation selects the 500 px thumbnail width and is stored on
                                // the item.
                                bInAnimation = isInAnimationSequence(animatedSequenceItem, arrAnimatedSequenceItems);
                            }
                        }
                        // #################################
                        // #################################
                        String originalName = Utilities.readOriginalFilename(playables[nPlayable]);
                        Log.d("THRILLPICACTIVITY", "Original name: " + originalName);

                        // The dual-player setting is kept only for videos and links, so photos
                        // always carry false.
                        boolean bUseDualPlayer = settings.useDualPlayer();
                        if (bUseDualPlayer){
                            if (!bVideo && !bVideoLink) {
                                bUseDualPlayer = false; // Only store the flag for videos
                            }
                        }

                        // Add playableItem to an array
                        String thumbPath = "";
                        // Thumbnail failures, including OutOfMemoryError from decoding large
                        // photos, which a catch of Exception would miss, are logged. thumbPath
                        // then stays "", so one bad file does not stop the scan.
                        try {
                            thumbPath = getThumbFilePath(pathThumb.getPath(), strExtension, playables[nPlayable], thumbs, bVideo, bVideoLink, bPhoto, bInAnimation);
                        } catch (OutOfMemoryError er){
                            Log.d("Player List", er.getLocalizedMessage());
                        } catch (Exception exception) {
                            Log.d("Player List", exception.getLocalizedMessage());
                        }

                        // An empty thumbnail path means the file is left out of the list.
                        if (!thumbPath.isEmpty())
                            {
                            // Runs outside the try, so an exception from a local video's data
                            // source reaches the caller of gatherFileInformation.
                            Boolean is360Video = is360Video(playables[nPlayable], bVideo, bVideoLink, bPhoto);
                            PlayableItem item = new PlayableItem(originalName, videoFullName, thumbPath, bVideo, bVideoLink, bPhoto, new Date(playables[nPlayable].lastModified()), is360Video, bVideoAvi, bVideoMts, bVideoMov, bUseDualPlayer, bInAnimation, new AnimatedSequenceItem(playables[nPlayable]), bScreenRecording);
                            // Set after construction because the constructor takes no GIF flag.
                            item.isPhotoGif = bPhotoGif;
                            if (bVideoLink && bVideoAvi) {
                                Log.d("Player List", "Linked avi");
                            }
                            if (bVideoLink && bVideoMts) {
                                Log.d("Player List", "Linked mts");
                            }
                            if (bVideoLink && bVideoMov) {
                                Log.d("Player List", "Linked mov");
                            }
                            // The item is kept only when PlayableItem reports itself valid.
                            if (item.isValid == true) {
                                arrPlayableItemList.add(item);
                            }
                        }

                    }
                }
            }
        }
    }


    /**
     * Collects valid sequence items from ".jpg" and ".gif" files and sorts them by
     * AnimatedSequenceItem's natural order. Neighbours join one group while they share a prefix
     * and their numbers differ by at most 3. Groups smaller than MIN_ANIMATED_SEQ_SIZE are
     * dropped; e.g. "ride" 1,2,3,4,9,10 splits at 9 - 4 = 5, keeping [1..4] and dropping [9,10].
     */
    protected ArrayList<AnimatedSequenceItems> photoAnimatedSequences(File[] photos){
        ArrayList<AnimatedSequenceItems> arrAnimations = new ArrayList<AnimatedSequenceItems>();

        ArrayList<AnimatedSequenceItem> arrPhotoList = new ArrayList<AnimatedSequenceItem>();

        // Break into groups of animation sequences, by using numbers in file names

        // Get all photos (and gifs)
        for (int nPhoto = 0; nPhoto < photos.length; nPhoto++) {
            String videoFullName = photos[nPhoto].getPath();
            String strExtension = videoFullName.substring(videoFullName.lastIndexOf(".")).toLowerCase();
            if ((strExtension.equals(".jpg") == true) ||
                (strExtension.equals(".gif") == true)) {
                // Check file is  in a format this app understands
                AnimatedSequenceItem photoAnimatedSequenceItem = new AnimatedSequenceItem(photos[nPhoto]);
                if (photoAnimatedSequenceItem.isValid == true) {
                    arrPhotoList.add(photoAnimatedSequenceItem);
                }
            }
        }

        // If there are not enough items to form animations, then exit
        if (arrPhotoList.size() < MIN_ANIMATED_SEQ_SIZE) {
            return arrAnimations;
        }

        // Sort the animated items so they are in order
        Collections.sort(arrPhotoList);

        // Loop through the photos and split into groups
        AnimatedSequenceItem previousItem = arrPhotoList.get(0); // Get first
        // The first sorted item seeds group 0; each later item either joins the current group or
        // opens the next one.
        arrAnimations.add(new AnimatedSequenceItems()); // Create a new array of sorted items
        arrAnimations.get(0).arr.add(previousItem);
        int nSequence = 0;
        for (int nPhoto = 1; nPhoto < arrPhotoList.size(); nPhoto++) {
            AnimatedSequenceItem currentItem = arrPhotoList.get(nPhoto);
            Boolean bStartNewSeq = false;

            // If the prefix is different, then start a new sequence
            if (previousItem.prefix.equals(currentItem.prefix) == false) {
                bStartNewSeq = true;
            } else if ((currentItem.num - previousItem.num) > 3) {
                bStartNewSeq = true;
            }

            if (bStartNewSeq == true) {
                // A new item has been found, so start a new array
                nSequence += 1;
                arrAnimations.add(new AnimatedSequenceItems()); // Create a new array of sorted items
                arrAnimations.get(nSequence).arr.add(currentItem);
            } else {
                // The prefix is the same, so add to the last array
                arrAnimations.get(nSequence).arr.add(currentItem);
            }
            // Comparison is always against the immediately preceding item, so a run can drift far
            // from its first number as long as each step is at most 3.
            previousItem = currentItem;
        }

        // Keep only the groups that are large enough to be an animation sequence
        ArrayList<AnimatedSequenceItems> animSequences = new ArrayList<>();

        // Groups that are too small are left out, so every returned group has at least
        // MIN_ANIMATED_SEQ_SIZE members.
        for (int nGroup = 0; nGroup < arrAnimations.size(); nGroup++) {
            AnimatedSequenceItems animSeqItem = arrAnimations.get(nGroup);


            // Delete groups of photos that are too small to be an animation sequence
            if (animSeqItem.arr.size() >= MIN_ANIMATED_SEQ_SIZE) {
                animSequences.add(animSeqItem);
            }
        }

        return animSequences;
    }

    /**
     * Linear search of every group using AnimatedSequenceItem.equals; an invalid item is never a
     * member.
     */
    protected Boolean isInAnimationSequence(AnimatedSequenceItem animSeqItem, ArrayList<AnimatedSequenceItems> animSeqs) {
        if (!animSeqItem.isValid) {
            return false;
        }

        for (AnimatedSequenceItems animSeq : animSeqs) {
            for (int m = 0; m < animSeq.arr.size(); m++) {
                AnimatedSequenceItem a = animSeq.arr.get(m);
                if (a.equals(animSeqItem)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets the error state so that syncComplete reports only errors raised after this start.
     */
    public void syncStarted() {
        bSyncErrorFound = false;
        syncErrorMessage = "";
    }

    /**
     * These callbacks do nothing here; being public and non-final, they can be overridden.
     */
    public void networkTried() {
    }

    public void settingsFileDownloaded(String file) {
    }

    public void settingsFileDownloadFailed() {
    }

    public void settingsImageFileDownloaded(String file) {
    }

    public void settingsImageFileDownloadFailed() {
    }

    public void syncTotalFileSize(Integer nSizeInKiB, Integer nAlreadyGotInKiB) {
    }

    public void touchImageTouched() {
    }

    public void syncFile(String localPath, String type, String file) {
    }

    public void syncSoFar(Long nSoFarInKiB) {
    }

    /**
     * The long toast appears every time; bAllowPopUp only decides whether the message is also kept
     * in syncErrorMessage.
     */
    public void syncError(String error, Boolean bAllowPopUp) {
        bSyncErrorFound = true;
        if (bAllowPopUp) {
            syncErrorMessage = error;
        }
        popupMessageL(thrillPicActivity, error);
    }

    /**
     * Because syncStarted clears the flag, the completion toast is suppressed only by errors
     * reported since the last start.
     */
    public void syncComplete(Boolean bMoreAvailable, int nStillAvailable) {
        // The completion toast depends only on the error flag; bMoreAvailable and nStillAvailable
        // are not consulted.
        if (!bSyncErrorFound){
            popupMessage(thrillPicActivity, getResources().getString(R.string.list_view_download_complete));
        }
    }


    /**
     * No-op; the success flag is not used here.
     */
    public void accountLogUpdated(Boolean success){}
}
