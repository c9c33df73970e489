/*
 * Shows one item full screen in a zoomable TouchImageView, with toolbar buttons that share,
 * rotate, delete, step contrast and brightness, move to the previous or next item, and play
 * animation sequences. Every change of state (item, angle, colour settings, animation timer) is
 * followed by refreshView. refreshView resets button visibility, builds a fresh image view and
 * calls resetBitmap, which decodes, scales, rotates and colour-filters the file into mBitmap.
 * Playback is a java.util.Timer whose ticks are posted to the UI thread. animationRunning only
 * tests whether that timer field is non-null, so every stop must cancel it and null it.
 */
package com.mellezo.samplecode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;

public class PhotoViewerActivity extends ThrillpicPlayerActivity {
    Bitmap mBitmap;
    /**
     * Absolute angle in degrees, cycled 0, 90, 180, 270 by the rotate button. resetBitmap applies
     * it to each freshly decoded file, so it never accumulates, and nothing here resets it when
     * moving to another item.
     */
    int mCurrentRotation = 0;
    /**
     * Per-channel multiplier placed on the colour matrix diagonal; 1 leaves colours unchanged.
     */
    int mContrast = 1;
    /**
     * Offset added to red, green and blue on the 0..255 channel scale, after the multiplier.
     */
    int mBrightness = 0;
    /**
     * Non-null exactly while playback runs; animationRunning reads this field alone.
     */
    protected java.util.Timer mAnimateImagesTimer = null;
    /**
     * Once either adjust method runs, this stays true in the code shown, so every later bitmap,
     * including other items, gets the colour pass.
     */
    protected Boolean mContrastOrBrightnessAdjusted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_viewer);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        mToolbarIds = new int[] {
                R.id.PhotoLayoutToolbarTools,
                R.id.PhotoLayoutPrevNextHolder
        };

        ViewGroup rl = (ViewGroup) findViewById(R.id.PhotoViewerLayoutHolder);
        rl.setBackgroundColor(settings.getBackgroudColour());

        final ImageButton ib_share = (ImageButton) findViewById(R.id.PhotoViewerBtnShare);
        ib_share.setImageResource(settings.getShareResourceId());

        ib_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File shareFile = null;
                // The gallery names are read first so hasBeenExportedToGallery can skip inserting
                // the same item twice.
                ArrayList<String> files = getGalleryFileNames();

                // A sequence is shared as an MP4 built from its frames; createVideoOfAnimation
                // returns null on failure, which ends the click below.
                if (mPlayableItem.isFirstInAnimationSequence){
                    shareFile = createVideoOfAnimation();
                }
                else {
                    if (!hasBeenExportedToGallery(files, mPlayableItem)) {
                        // The bitmap passed is mBitmap as currently displayed, with rotation and
                        // colour changes. The file actually shared on the next line is the item's
                        // own path.
                        insertIntoGallery(getContentResolver(), mBitmap, mPlayableItem);
                    }
                    shareFile = new File(mPlayableItem.path);
                }
                if (shareFile == null) {
                    return;
                }

                try {
                    // The authority string must equal the one the FileProvider is declared with in
                    // the manifest, or getUriForFile throws IllegalArgumentException, which the
                    // catch below only logs.
                    Uri imageUri = FileProvider.getUriForFile(PhotoViewerActivity.this, "com.mellezo.samplecode.fileprovider", shareFile);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // The MIME type follows the same branch as the file choice above: MP4 for
                    // sequences, GIF or JPEG for single items.
                    if (mPlayableItem.isFirstInAnimationSequence) {
                        share.setType("video/mp4");
                    }
                    else {
                        if (mPlayableItem.isPhotoGif ){
                            share.setType("image/gif");
                        } else {
                            share.setType("image/jpg");
                        }
                    }
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.photo_viewer_share)));
                } catch (Exception ex) {
                    Log.d("Share", ex.getLocalizedMessage());
                }
            }
        });

        final ImageButton ib_rotate = (ImageButton) findViewById(R.id.PhotoViewerBtnRotate);
        ib_rotate.setImageResource(settings.getRotateResourceId());

        ib_rotate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBitmap == null) {
                    return;
                }
                // Each tap turns a further 90 degrees; only these four values are ever assigned,
                // so no case is missed.
                switch (mCurrentRotation) {
                    case 0:
                        mCurrentRotation = 90;
                        break;
                    case 90:
                        mCurrentRotation = 180;
                        break;
                    case 180:
                        mCurrentRotation = 270;
                        break;
                    case 270:
                        mCurrentRotation = 0;
                        break;
                }
                // refreshView re-decodes the file and applies the new angle from scratch.
                refreshView();
            }
        });

        final ImageButton ib_delete = (ImageButton) findViewById(R.id.PhotoViewerBtnDelete);
        ib_delete.setImageResource(settings.getDeleteResourceId());

        ib_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleDeleteRequest();
            }
        });

        ImageButton btnContrastDataLabel = (ImageButton) findViewById(R.id.PhotoViewerBtnContrast);
        btnContrastDataLabel.setImageResource(settings.getContrastResourceId());
        final ImageButton btnContrastMinus = (ImageButton) findViewById(R.id.PhotoViewerBtnContrastMinus);
        btnContrastMinus.setImageResource(settings.getContrastMinusResourceId());
        final ImageButton btnContrastPlus = (ImageButton) findViewById(R.id.PhotoViewerBtnContrastPlus);
        btnContrastPlus.setImageResource(settings.getContrastPlusResourceId());
        ImageButton btnBrightnessDataLabel = (ImageButton) findViewById(R.id.PhotoViewerBtnBrightness);
        btnBrightnessDataLabel.setImageResource(settings.getBrightnessResourceId());
        final ImageButton btnBrightnessMinus = (ImageButton) findViewById(R.id.PhotoViewerBtnBrightnessMinus);
        btnBrightnessMinus.setImageResource(settings.getBrightnessMinusResourceId());
        final ImageButton btnBrightnessPlus = (ImageButton) findViewById(R.id.PhotoViewerBtnBrightnessPlus);
        btnBrightnessPlus.setImageResource(settings.getBrightnessPlusResourceId());

        btnContrastMinus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each colour button updates its field, shows the toolbars, then refreshes so the
                // new value is built into a new bitmap.
                adjustContrast(false);
                showToolbars(true);
                refreshView();
            }
        });

        btnContrastPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adjustContrast(true);
                showToolbars(true);
                refreshView();
            }
        });

        btnBrightnessMinus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adjustBrightness(false);
                showToolbars(true);
                refreshView();
            }
        });

        btnBrightnessPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adjustBrightness(true);
                showToolbars(true);
                refreshView();
            }
        });

        ViewGroup innerViewGroup = (ViewGroup) findViewById(R.id.PhotoViewerInnerHolder);
        innerViewGroup.setTag(new MainViewerTag());

        // First draw of the current item; the navigation listeners below only change mPlayableItem
        // and redraw.
        refreshView();

        final ImageButton btnPrev = (ImageButton) findViewById(R.id.PhotoViewerPrev);
        final ImageButton btnNext = (ImageButton) findViewById(R.id.PhotoViewerNext);
        final ImageButton btnPlay = (ImageButton) findViewById(R.id.PhotoViewerPlay);

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // (true, false) steps back and (false, true) steps forward, matching the swipe
                // handlers in refreshView.
                mPlayableItem = getNextOrPrevItemFromList(true, false);
                refreshView();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayableItem = getNextOrPrevItemFromList(false, true);
                refreshView();
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!animationRunning()) {
                    allowToolbarFade = true;
                    // Fixed-rate ticks start at once and repeat every 250 ms, which is four frames
                    // per second, the same rate createVideoOfAnimation encodes at. The tick runs
                    // on the timer thread, so it only posts work to the UI thread.
                    mAnimateImagesTimer = new java.util.Timer();
                    mAnimateImagesTimer.scheduleAtFixedRate(
                            new TimerTask() {
                                public void run() {
                                    animateImagesTimerMethod();
                                }
                            },
                            0, 250);
                }
                else {
                    // Cancel and null go together: animationRunning reads only the field, so
                    // leaving it set would keep the pause icon and the hidden buttons.
                    allowToolbarFade = false;
                    mAnimateImagesTimer.cancel();
                    mAnimateImagesTimer = null;
                    // Redrawing restores the play icon and the buttons hidden during playback.
                    refreshView();
                }
            }
        });


        // The image holder goes to the back and the prev/next bar to the front, so the arrows stay
        // tappable above the full-screen image.
        sendDisplayToBack(R.id.PhotoViewerLayoutHolder);

        View llToolbar = findViewById(R.id.PhotoLayoutPrevNextHolder);
        llToolbar.bringToFront();

        showToolbars(true);
    }

    /**
     * Encodes the image at each frame's thumbPath into an MP4 in the export folder at 4 frames per
     * second. It returns that file, or null if encoding threw. A file that already has the export
     * name is returned as is, without re-encoding, so a repeated share reuses the earlier video.
     */
    protected File createVideoOfAnimation() {
        File video = null;
        FileChannelWrapper out = null;
        File parent = new File(settings.getAppExportPath());

        AndroidSequenceEncoder encoder = null;
        try {
            String videoName = mPlayableItem.fileNameForExport();
            video = new File(parent, videoName);
            if (!video.exists()) {
                out = NIOUtils.writableFileChannel(video.getPath());
                // The encoder is given the File itself, apart from the channel opened on the line
                // above.
                encoder = AndroidSequenceEncoder.createSequenceEncoder(video, 4);
                for (int i = 0; i < mPlayableItem.playableSequenceItems.size(); i++) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mPlayableItem.playableSequenceItems.get(i).thumbPath);
                    encoder.encodeImage(bitmap);
                    // Each decoded frame is recycled right after encoding, so only one full frame
                    // bitmap is held at a time.
                    bitmap.recycle();
                }
            }
        }
        catch (Exception e){
            Log.d("Video Form Animation", e.getMessage());
            // A frame that failed leaves an unfinished video: it is removed and not shared.
            if (video != null) {
                video.delete();
            }
            video = null;
        }
        finally {
            // finish completes the MP4 container, so it runs on success as well; errors while
            // closing are ignored.
            try {
                if (encoder != null){
                    encoder.finish();
                }
                if (out != null){
                    NIOUtils.closeQuietly(out);
                }
            }
            catch (Exception ex) {
            }
        }
        return video;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A sequence starts playing whenever the screen returns to the foreground, by simulating a
        // tap on play. The timer is null on the first resume and again after onPause, so the tap
        // starts playback rather than stopping it.
        if (mPlayableItem.isFirstInAnimationSequence) {
            ImageButton btnPlay = (ImageButton) findViewById(R.id.PhotoViewerPlay);
            btnPlay.performClick();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The timer is started from the play button, which refreshView shows only for the first
        // item of a sequence. Cancelling here stops ticks from redrawing a paused screen.
        if (mPlayableItem.isFirstInAnimationSequence) {
            if (mAnimateImagesTimer != null) {
                mAnimateImagesTimer.cancel();
                mAnimateImagesTimer = null;
            }
        }

    }

    /**
     * Timer ticks run off the main thread, and views may only be changed on the UI thread. So each
     * tick posts this runnable instead of calling refreshView directly.
     */
    protected Runnable animateImagesTimerMethodRun = new Runnable() {
        public void run() {
            refreshView();
        }
    };

    protected void animateImagesTimerMethod() {
        this.runOnUiThread(animateImagesTimerMethodRun);
    }

    protected Boolean animationRunning(){
        return mAnimateImagesTimer == null ? false : true;
    }

    /**
     * Asks for confirmation. On OK the item is marked for deletion, its deletion file list goes
     * back to the caller as RESULT_OK under the PLAYABLE_DELETE_ITEM extra, and the screen closes;
     * Cancel only dismisses the dialog.
     */
    protected void handleDeleteRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.photo_delete_are_you_sure));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.btn_ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int id) {
                    dialog.cancel();
                    mPlayableItem.markForDeletion();
                    ArrayList<String> listDeleted = mPlayableItem.getDeletionFileList();
                    Intent intent = new Intent();
                    intent.putExtra("com.mellezo.samplecode.PLAYABLE_DELETE_ITEM", listDeleted);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

        builder.setNegativeButton(R.string.btn_cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Returns the first TouchImageView among the holder's direct children, or null if there is
     * none; the swipe handlers use it to read the current zoom.
     */
    protected TouchImageView getTouchImageView() {
        ViewGroup innerViewGroup = (ViewGroup) findViewById(R.id.PhotoViewerInnerHolder);
        TouchImageView touchImageView = null;
        for (int i = 0; i < innerViewGroup.getChildCount(); i++) {
            View child = innerViewGroup.getChildAt(i);
            if (child instanceof TouchImageView) {
                touchImageView = (TouchImageView) child;
                break;
            }
        }
        return touchImageView;
    }

    /**
     * Rebuilds the screen for the current item and timer state. During playback the editing, share
     * and delete buttons are hidden, and play is shown only on the first item of a sequence. The
     * image view is thrown away and recreated on each call, so zoom and pan reset whenever the
     * item, angle or colours change, and on every animation tick.
     */
    protected void refreshView() {
        int visOtherButtons = android.view.View.VISIBLE;

        final ImageButton btnPlay = (ImageButton) findViewById(R.id.PhotoViewerPlay);
        boolean animation = animationRunning();
        if (animation) {
            btnPlay.setImageResource(R.drawable.btn_gopause);
            visOtherButtons = android.view.View.INVISIBLE;
        }
        else {
            btnPlay.setImageResource(R.drawable.btn_goplay);
        }

        if (!mPlayableItem.isFirstInAnimationSequence) {
            btnPlay.setVisibility(android.view.View.INVISIBLE);
        }
        else {
            btnPlay.setVisibility(android.view.View.VISIBLE);
        }


        ImageButton btnContrastDataLabel = (ImageButton) findViewById(R.id.PhotoViewerBtnContrast);
        btnContrastDataLabel.setVisibility(visOtherButtons);

        final ImageButton btnContrastMinus = (ImageButton) findViewById(R.id.PhotoViewerBtnContrastMinus);
        btnContrastMinus.setVisibility(visOtherButtons);
        final ImageButton btnContrastPlus = (ImageButton) findViewById(R.id.PhotoViewerBtnContrastPlus);
        btnContrastPlus.setVisibility(visOtherButtons);

        ImageButton btnBrightnessDataLabel = (ImageButton) findViewById(R.id.PhotoViewerBtnBrightness);
        btnBrightnessDataLabel.setVisibility(visOtherButtons);
        final ImageButton btnBrightnessMinus = (ImageButton) findViewById(R.id.PhotoViewerBtnBrightnessMinus);
        btnBrightnessMinus.setVisibility(visOtherButtons);
        final ImageButton btnBrightnessPlus = (ImageButton) findViewById(R.id.PhotoViewerBtnBrightnessPlus);
        btnBrightnessPlus.setVisibility(visOtherButtons);

        final ImageButton btnShare = (ImageButton) findViewById(R.id.PhotoViewerBtnShare);
        btnShare.setVisibility(visOtherButtons);

        final ImageButton btnRotate = (ImageButton) findViewById(R.id.PhotoViewerBtnRotate);
        btnRotate.setVisibility(visOtherButtons);

        final ImageButton btnDelete = (ImageButton) findViewById(R.id.PhotoViewerBtnDelete);
        btnDelete.setVisibility(visOtherButtons);

        final ImageButton btnPrev = (ImageButton) findViewById(R.id.PhotoViewerPrev);
        btnPrev.setVisibility(visOtherButtons);
        final ImageButton btnNext= (ImageButton) findViewById(R.id.PhotoViewerNext);
        btnNext.setVisibility(visOtherButtons);

        // Inside a sequence only the first item keeps the delete button; other frames hide it
        // whether or not playback runs.
        if (mPlayableItem.isInAnimationSequence) {
            if (mPlayableItem.isFirstInAnimationSequence) {
                btnDelete.setVisibility(visOtherButtons);
            }
            else {
                btnDelete.setVisibility(android.view.View.INVISIBLE);
            }

        }

        ViewGroup innerViewGroup = (ViewGroup) findViewById(R.id.PhotoViewerInnerHolder);
        TouchImageView savedTouchImageView = (TouchImageView) innerViewGroup.findViewById(R.id.on_the_fly_touch_image_view);
        if (savedTouchImageView != null) {
            // remove the previous imageview
            innerViewGroup.removeView(savedTouchImageView);
        }
        TouchImageView touchImageView = new TouchImageView(this, PhotoViewerActivity.this);
        touchImageView.setMaxZoom(4f);
        touchImageView.setId(R.id.on_the_fly_touch_image_view);
        touchImageView.parentActivity = this;
        touchImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        innerViewGroup.addView(touchImageView);
        try {
            // If scaling fails, resetBitmap returns early and leaves mBitmap holding the previous
            // image, which is then shown again.
            resetBitmap();
            touchImageView.setImageBitmap(mBitmap);
            int w = mBitmap.getWidth();
            int h = mBitmap.getHeight();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Log.e("Bitmap Exception", "Exception:" + ex);
        }
        catch(OutOfMemoryError ex)
        {
            ex.printStackTrace();
            Log.e("Bitmap Exception", "Exception:" + ex);
            popupMessageL(this, getResources().getString(R.string.warning_image_too_big));
        }

        touchImageView.setOnTouchListener(new OnSwipeTouchListener(PhotoViewerActivity.this) {
            @Override
            public void onSwipeLeft() {
                TouchImageView imageView = getTouchImageView();
                float curZoom = imageView.saveScale;
                // A swipe only changes the item when the view is at its unzoomed scale of 1. When
                // zoomed, the drag is left to the image view for panning.
                if (curZoom == 1) {
                    mPlayableItem = getNextOrPrevItemFromList(false, true);
                    refreshView();
                }
            }
            @Override
            public void onSwipeRight() {
                TouchImageView imageView = getTouchImageView();
                float curZoom = imageView.saveScale;
                if (curZoom == 1) {
                    mPlayableItem = getNextOrPrevItemFromList(true, false);
                    refreshView();
                }
            }
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event first goes to the image view for zoom and pan. Then any touch during
                // playback stops it, redraws and pins the toolbars visible. Last, the swipe
                // detector in the superclass sees the same event.
                if (v instanceof TouchImageView) {
                    TouchImageView tv = (TouchImageView) v;
                    tv.onTouch(v, event);
                }
                if (animationRunning() && mAnimateImagesTimer != null) {
                    mAnimateImagesTimer.cancel();
                    mAnimateImagesTimer = null;
                    refreshView();
                    cancelToolbarTimer();
                    allowToolbarFade = false;
                    showToolbars(true);
                }
                return super.onTouch(v, event);
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // This call comes first so the sequence rule below has the last word on the arrows for a
        // sequence's first item.
        setPrevNextVisibility(R.id.PhotoLayoutPrevNextHolder, R.id.PhotoViewerPrev, R.id.PhotoViewerNext);

        if (mPlayableItem.isInAnimationSequence){
            if (mPlayableItem.isFirstInAnimationSequence) {
                btnPrev.setVisibility(android.view.View.INVISIBLE);
                btnNext.setVisibility(android.view.View.INVISIBLE);
            }
        }
    }

    /**
     * Decodes the current file: for a sequence, the path animationImagePath gives, told whether
     * playback runs. It then builds mBitmap in three steps: scale to the display width, rotate by
     * mCurrentRotation, and apply the contrast and brightness matrix if either was ever adjusted.
     */
    protected void resetBitmap(){
        Bitmap bitmap = null;
        if (mPlayableItem.isInAnimationSequence) {
            bitmap = BitmapFactory.decodeFile(mPlayableItem.animationImagePath(animationRunning()));
        }
        else {
            bitmap = BitmapFactory.decodeFile(mPlayableItem.path);
        }
        // The display height is overwritten in both branches below, so only the width bounds the
        // size. Example: on a 1080-pixel-wide display a 4000x3000 image becomes 1080x810 (1080 *
        // 3000 / 4000), while an 800x600 image keeps its size; images are never enlarged.
        int newWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int newHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        if (bitmap.getWidth() > newWidth){
            newHeight = (int) ((double)newWidth * ((double)bitmap.getHeight() / (double)bitmap.getWidth()));
        }
        else {
            newWidth = bitmap.getWidth();
            newHeight = bitmap.getHeight();
        }
        try {
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Log.e("Rotate Exception", "Exception:" + ex);
            return;
        }
        if (mCurrentRotation != 0) {
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(mCurrentRotation);
                // With a 90 or 270 degree matrix the result has width and height swapped, so
                // 1080x810 becomes 810x1080. The source is recycled only after the rotated copy
                // exists.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0 /*startX*/, 0 /*startY*/, newWidth, newHeight, matrix, true);
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Log.e("Rotate Exception", "Exception:" + ex);
            }
        }
        if (mContrastOrBrightnessAdjusted) {
            // Size and config come from the rotated bitmap so the filtered result matches it.
            Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(adjustedBitmap);
            Paint paint = new Paint();
            // A 4x5 colour matrix: each output channel is mContrast times the input channel plus
            // mBrightness, and alpha is unchanged. Results are clamped to 0..255, so with contrast
            // 2 and brightness 40 a channel of 100 becomes 240 and 150 becomes 340, clamped to
            // 255.
            float[] mat = new float[] {
                    mContrast, 0, 0.0f, 0, mBrightness,
                    0, mContrast, 0.0f, 0, mBrightness,
                    0, 0, mContrast, 0, mBrightness,
                    0, 0, 0.0f, 1f, 0
            };
            ColorMatrix matrixA = new ColorMatrix(mat);
            paint.setColorFilter(new ColorMatrixColorFilter(matrixA));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            bitmap.recycle();
            bitmap = adjustedBitmap;
        }
        mBitmap = bitmap;
    }

    // Steps contrast up or down by one, clamped to 1..10
    protected void adjustContrast(boolean increase) {
        if (increase){
            mContrast += 1;
        }
        else {
            mContrast -= 1;
        }
        // Since 1 is the identity, pressing minus can never take the image below its original
        // contrast.
        if (mContrast < 1 ) {
            mContrast = 1;
        }
        if (mContrast > 10) {
            mContrast = 10;
        }
        mContrastOrBrightnessAdjusted = true;
    }

    // Steps brightness up or down by 20, clamped to -255..255
    protected void adjustBrightness(boolean increase) {
        if (increase) {
            mBrightness += 20;
        }
        else {
            mBrightness -= 20;
        }
        // Example: from 240 a plus step gives 260, clamped to 255. From 0, steps of 20 reach ±240
        // after twelve presses and hit the limit on the thirteenth.
        if (mBrightness < -255 ) {
            mBrightness = -255;
        }
        if (mBrightness > 255) {
            mBrightness = 255;
        }
        mContrastOrBrightnessAdjusted = true;
    }

    @Override
    public void touchImageTouched() {
        // Any tap on the image brings the toolbars back.
        showToolbars(true);
    }

}
