/*
 * Plays a flat video file or link in a VideoView, muted and looping, and adds play/pause,
 * snapshot, previous/next and export controls on top of VideoPlayerActivity. createDisplayView
 * builds the VideoView inside LayoutHolder, along with a MediaController that never shows and, on
 * first use, a large centered play button. startPlaying creates that view when none exists and
 * resumes near the saved position; stopPlaying removes it and cancels the stats timer. For a video
 * file whose name contains an underscore, a companion .squ file is loaded into fitData, and a
 * one-second timer drives updateStats to show speed and altitude for the current position. The
 * snapshot button grabs the current frame and paints any visible stats rows into its bottom right
 * corner, and a pinch on the video requests landscape or portrait orientation.
 */
package com.mellezo.samplecode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.ao.sdk.expanderview.AoExpanderView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoNon360PlayerActivity extends VideoPlayerActivity {

    /**
     * Created fresh in each createDisplayView and set to null by stopPlaying, so it only refers to
     * the controller of the view currently on screen.
     */
    MediaController mMediaController = null;
    protected ScaleGestureDetector mScaleGestureDetector;
    protected ViewGroup.LayoutParams mRootParams;
    protected DisplayMetrics dm;
    private int MIN_WIDTH;
    /**
     * Starts as a default FitData so the export check and updateStats can read isLoaded before
     * createDisplayView replaces it with the data for a video file.
     */
    protected FitData fitData = new FitData();
    /**
     * Replaced with a new Timer whenever stats polling starts, because a java.util.Timer that has
     * been cancelled cannot schedule tasks again.
     */
    protected Timer timer = new Timer();
    /**
     * Guards the one-time placement of the stats rows in updateStats; a configuration change or a
     * snapshot resets it so the placement is worked out again on the next tick.
     */
    protected Boolean statsLayoutDone = false;

    /**
     * Runs once the VideoView's player is ready. It keeps the MediaPlayer so play and pause can
     * drive it, mutes and loops it, starts it and hides the controller; any exception is only
     * printed.
     */
    MediaPlayer.OnPreparedListener PreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                mMediaPlayer = mp;
                mMediaPlayer.setVolume(0, 0);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
                mMediaController.hide();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dm = new DisplayMetrics();
        // Fills dm from the default display, and its pixel width becomes MIN_WIDTH.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        MIN_WIDTH = width;
        // Only onVideoViewTouch feeds this detector, so only pinches on the video itself change
        // the orientation.
        mScaleGestureDetector =
                new ScaleGestureDetector(this, new VideoScaleGestureListener());
        mToolbarIds = new int[]{R.id.videoPlayerLayoutPrevNextHolder};

        // Make the overlay panel smaller, to allow the video to be taller
        RelativeLayout viewVideoLayoutOverlayHolder = (RelativeLayout) findViewById(R.id.videoPlayerLayoutOverlayHolder);
        // Halves the top padding and truncates the result, e.g. 40 becomes 20 and 25 becomes (int)
        // 12.5 = 12.
        double pt = viewVideoLayoutOverlayHolder.getPaddingTop();
        viewVideoLayoutOverlayHolder.setPadding(
                viewVideoLayoutOverlayHolder.getPaddingLeft(),
                (int) (pt - (pt / 2.0)),
                viewVideoLayoutOverlayHolder.getPaddingRight(),
                viewVideoLayoutOverlayHolder.getPaddingBottom()
        );

        ViewGroup statsLayout = (ViewGroup) findViewById(R.id.videoPlayerLayoutStatsHolder);
        // Stats start hidden; updateStats shows them only when a data point matches the playback
        // second.
        statsLayout.setVisibility(View.INVISIBLE);

        ImageButton imageButton = (ImageButton) findViewById(R.id.videoPlayerPlayOrPause);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the paused flag that play and pause keep up to date.
                if (paused) {
                    play();
                } else {
                    pause();
                }
            }
        });

        imageButton = (ImageButton) findViewById(R.id.videoPlayerTakeSnaphot);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bmp;

                Uri uri = null;
                // A link item stores its URL as text in the file at path, while a file item is the
                // video itself. If both flags are set, the file branch runs second and wins; if
                // neither is set, uri stays null.
                if (mPlayableItem.isVideoLink) {
                    String source;
                    source = Utilities.getTextFromFile(mPlayableItem.path);
                    uri = Uri.parse(source);
                }

                if (mPlayableItem.isVideoFile) {
                    String path = mPlayableItem.path;
                    File file = new File(path);
                    uri = Uri.fromFile(file);
                }

                mediaMetadataRetriever.setDataSource(VideoNon360PlayerActivity.this, uri);
                // getFrameAtTime takes microseconds while the position is in milliseconds, so it
                // is scaled by 1000 as a long; e.g. 12,500 becomes 12,500,000. The same value is
                // passed on with the snapshot.
                long thumbTime = getCurrentPosition() * 1000L;
                bmp = mediaMetadataRetriever.getFrameAtTime(thumbTime);

                if (bmp != null) {
                    try {
                        ViewGroup vg = findViewById(R.id.videoPlayerLayoutStatsHolder);
                        // Stats are drawn into the snapshot only when they are visible on screen,
                        // so the saved image matches what the user saw.
                        if (vg.getVisibility() == View.VISIBLE) {
                            ViewGroup cvg = findViewById(R.id.videoPlayerLayoutStatsSpeedRow);
                            Bitmap speedRow = ThrillpicActivity.getBitmapFromView(cvg);
                            cvg = findViewById(R.id.videoPlayerLayoutStatsAltitudeRow);
                            Bitmap altitudeRow = ThrillpicActivity.getBitmapFromView(cvg);

                            Bitmap withStats = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
                            Canvas canvas = new Canvas(withStats);
                            canvas.drawBitmap(bmp, new Matrix(), null);

                            Rect rectSrc;
                            RectF rectDest;

                            // Let us put the statistics at the bottom right corner
                            float frameWidth = bmp.getWidth();
                            float frameHeight = bmp.getHeight();
                            float rowWidth = speedRow.getWidth();
                            float rowHeight = speedRow.getHeight();
                            // Each row is a fifth of the frame width, and its height comes from
                            // the speed row's aspect ratio for both rows. E.g. a 1920x1080 frame
                            // with 300x60 rows gives w=384 and h=76.8, so x=1536, the speed row
                            // sits at y=(int)926.4=926 and the altitude row at y=(int)1003.2=1003.
                            float w = bmp.getWidth() / 5.0f;
                            float h = w / (rowWidth / rowHeight);

                            // Apply the Speed panel
                            int x = (int) (frameWidth - w);
                            int y = (int) (frameHeight - 2 * h);
                            rectDest = new RectF(x, y, x + (int) w, y + (int) h);
                            rectSrc = new Rect(0, 0, speedRow.getWidth(), speedRow.getHeight());
                            canvas.drawBitmap(speedRow, rectSrc, rectDest, null);

                            // Apply the Altitude panel
                            y = (int) (frameHeight - h);
                            rectDest = new RectF(x, y, x + (int) w, y + (int) h);
                            rectSrc = new Rect(0, 0, altitudeRow.getWidth(), altitudeRow.getHeight());
                            canvas.drawBitmap(altitudeRow, rectSrc, rectDest, null);

                            // Apply to the image
                            bmp = withStats;
                        }
                        // Drawn or not, placement is reset and the panel hidden; the next timer
                        // tick shows it again. If compositing throws before bmp is replaced, the
                        // plain frame is saved.
                        statsLayoutDone = false;
                        vg.setVisibility(View.INVISIBLE);
                    } catch (Exception ex) {
                    }

                    // Position is in microsecs
                    if (takeSnapshotOfVideo(bmp, mPlayableItem, thumbTime)) {
                        popupMessage(thrillPicActivity, getResources().getString(R.string.snapshot_taken));
                    } else {
                        popupMessage(thrillPicActivity, getResources().getString(R.string.snapshot_failed));
                    }
                }
            }
        });

        imageButton = (ImageButton) findViewById(R.id.videoPlayerViewerPrev);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: pick the previous item, update the arrows, tear down the
                // current view, set mFirstUse so the large play button is added again, then
                // rebuild and start for the new item.
                mPlayableItem = getNextOrPrevItemFromList(true, false);
                setPrevNextVisibility(R.id.videoPlayerLayoutPrevNextHolder, R.id.videoPlayerViewerPrev, R.id.videoPlayerViewerNext);
                stopPlaying();
                mFirstUse = true;
                startPlaying();
            }
        });
        imageButton = (ImageButton) findViewById(R.id.videoPlayerViewerNext);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the previous button, but stepping forward through the list.
                mPlayableItem = getNextOrPrevItemFromList(false, true);
                setPrevNextVisibility(R.id.videoPlayerLayoutPrevNextHolder, R.id.videoPlayerViewerPrev, R.id.videoPlayerViewerNext);
                stopPlaying();
                mFirstUse = true;
                startPlaying();
            }
        });

        final ImageButton btnExport = (ImageButton) findViewById(R.id.videoPlayerExport);
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When loaded stats data is present, a warning dialog comes first. OK exports,
                // while Cancel or dismissing does nothing; without stats data, export runs
                // straight away.
                Boolean isSquFileLoaded = false;
                if (fitData != null && fitData.isLoaded) {
                    if (fitData.hasData()) {
                        isSquFileLoaded = true;
                    }
                }
                if (!isSquFileLoaded) {
                    handleExport(btnExport);
                } else {
                    new AlertDialog.Builder(VideoNon360PlayerActivity.this)
                            .setTitle(R.string.list_view_dialog_share_title)
                            .setMessage(getResources().getString(R.string.export_warning_no_stats))
                            .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    handleExport(btnExport);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.btn_cancel), null)
                            .setCancelable(true)
                            .show();
                }
            }
        });
    }

    @Override
    protected Boolean useSensors() {
        return true;
    }

    @Override
    protected Boolean useSeekBar() {
        return true;
    }

    @Override
    protected void play() {
        // Hide large button ...
        hideLargePlayButton();
        // The flag is set even while mMediaPlayer is still null before onPrepared; in that case
        // only the flag changes and the buttons are left as they are.
        paused = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            setButtonsWhilePlaying();
        }
    }

    @Override
    protected void pause() {
        // As in play, paused is recorded even when there is no prepared player yet.
        paused = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            setButtonsWhilePaused();
        }
    }

    @Override
    protected void createDisplayView() {
        // First create a view to hold the video

        mMediaPlayer = null;

        LayoutInflater layoutInflator = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View viewVideo = layoutInflator.inflate(R.layout.activity_video_player, null);

        // Hide viewer toggles
        ViewGroup viewVideoModes = (ViewGroup) findViewById(R.id.LayoutVideoToolbarViewModes);
        viewVideoModes.setVisibility(View.INVISIBLE);

        // Hide unfold toggles
        viewVideoModes = (ViewGroup) findViewById(R.id.LayoutVideoToolbarUnfoldModes);
        viewVideoModes.setVisibility(View.INVISIBLE);

        // Main layout that holds the video
        final ViewGroup layoutHolder = (ViewGroup) findViewById(R.id.LayoutHolder);
        layoutHolder.setBackgroundColor(Color.BLACK);
        mRootParams = layoutHolder.getLayoutParams();

        VideoView videoView = new VideoView(this);
        Uri uri = null;

        if (mPlayableItem.isVideoLink) {
            String source;
            source = Utilities.getTextFromFile(mPlayableItem.path);
            uri = Uri.parse(source);
        }

        if (mPlayableItem.isVideoFile) {
            String path = mPlayableItem.path;
            File file = new File(path);
            uri = Uri.fromFile(file);

            // Check for squ file
            String dir = mPlayableItem.path.substring(0, mPlayableItem.path.lastIndexOf('/'));
            String fileName = mPlayableItem.path.substring(mPlayableItem.path.lastIndexOf('/'));
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
            int pos = fileName.indexOf('_');
            if (pos >= 0) {
                fileName = "F" + fileName.substring(pos);
                String squPath = dir + "/" + fileName + ".squ";

                fitData = new FitData(squPath);
                fitData.loadData();

                // Only poll the stats when the file could be loaded
                if (fitData.isLoaded) {
                    // The task runs on the timer's own thread, so updateStats, which touches
                    // views, is posted to the UI thread.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Post on the UI thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    updateStats();
                                }
                            });
                        }
                    };
                    // And schedule the task to run every second, on a timer of this item's own
                    // that stopPlaying cancels.
                    timer = new Timer();
                    // A delay of 0 makes the first update run at once, and after that it runs
                    // every 1000 ms.
                    timer.schedule(timerTask, 0, 1000);
                }
            }
        }

        // Both show overloads do nothing, so touches never bring up the stock controls, while hide
        // still works.
        mMediaController = new MediaController(this) {
            @Override
            public void hide() {
                super.hide();
            }

            @Override
            public void show(int timeout) {
            }

            @Override
            public void show() {
            }
        };
        mMediaController.setAnchorView(videoView);
        mMediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mMediaController);
        videoView.setOnPreparedListener(PreparedListener);
        mMediaController.setVisibility(View.INVISIBLE);
        // Preparation happens asynchronously; PreparedListener later takes over the player and
        // starts it.
        videoView.setVideoURI(uri);

        // Tag the view so it can be identified as the main viewer
        videoView.setTag(new MainViewerTag());

        // Match the parent's width and center the video vertically
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Full width with wrap-content height, centered vertically in LayoutHolder.
        videoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        videoView.setLayoutParams(videoParams);

        // The touch listener returns false, so the video's touches are not consumed by it.
        videoView.setOnTouchListener(onVideoViewTouch);

        setButtonTintColors(R.id.LayoutVideoToolbarViewModes, mMode);

        // Now add the view
        layoutHolder.addView(videoView);

        // Capture user touches
        layoutHolder.setOnTouchListener(onLayoutTouch);

        // Let us add a large play button
        if (mFirstUse) {
            // Algorithm to determine width and height
            Resources res = getResources();
            // The button is a square one sixth of the system display width, e.g. 180x180 on a
            // 1080-pixel-wide screen.
            int sw = Resources.getSystem().getDisplayMetrics().widthPixels;
            int height = sw / 6;
            // Resize button
            RelativeLayout.LayoutParams imageButtonLayoutParams =
                    new RelativeLayout.LayoutParams(height, height);
            // Position in dead-center
            imageButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            ImageButton imgButton = new ImageButton(this);
            imgButton.setBackgroundColor(ContextCompat.getColor(this,(android.R.color.transparent)));

            imgButton.setImageResource(R.drawable.btn_videocontrol_play_large);
            imgButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgButton.setLayoutParams(imageButtonLayoutParams);
            imgButton.setTag(new LargeButtonTag());

            // play calls hideLargePlayButton first, then starts the player.
            imgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play();
                }
            });

            layoutHolder.addView(imgButton);
        }
    }

    /**
     * Called once a second on the UI thread. It hides the panel when no stats are loaded, when
     * there is no video view, or when the video is neither playing nor paused by the user, e.g.
     * while it is still preparing.
     */
    protected void updateStats() {
        RelativeLayout vg = (RelativeLayout) findViewById(R.id.videoPlayerLayoutStatsHolder);
        if (!fitData.isLoaded) {
            vg.setVisibility(View.INVISIBLE);
            return;
        }

        VideoView vw = getVideoView();
        if (vw == null) {
            vg.setVisibility(View.INVISIBLE);
            return;
        }

        if (!vw.isPlaying() && !paused) {
            vg.setVisibility(View.INVISIBLE);
            return;
        }

        // Duration and position are cut to whole seconds, and the key built from them and
        // fitData.maxSecs is looked up in dict; a missing entry hides the panel.
        int maxSecs = vw.getDuration() / 1000;
        int currSecs = vw.getCurrentPosition() / 1000;
        int key = FitItem.makeKeyFromVideo(maxSecs, fitData.maxSecs, currSecs);
        FitItem fi = fitData.dict.get(key);
        if (fi != null) {
            vg.setVisibility(View.VISIBLE);

            maxSecs = fi.secs;
            int alt = FitData.getHeightInFeet(fi.altitude);
            int spd = FitData.getSpeedInMPH(fi.speed);

            TextView tv = findViewById(R.id.videoPlayerLayoutStatsSpeedLabel);
            tv.setText(String.valueOf(spd) + " mph");

            tv = findViewById(R.id.videoPlayerLayoutStatsAltitudeLabel);
            tv.setText(String.valueOf(alt) + " ft");
        } else {
            vg.setVisibility(View.INVISIBLE);
        }

        // Placement runs once until statsLayoutDone is reset. In landscape the bottom margin is a
        // quarter of the screen height, e.g. 270 on a 1080-high screen. In portrait it is the gap
        // below a vertically centered video plus 5. E.g. a 1080x2340 screen with a 1080x540 view
        // gives ratio 0.5, a video height of 540, and (2340-540)/2+5 = 905.
        if (!statsLayoutDone) {
            statsLayoutDone = true;
            // All we do is configure once ...
            Display disp = getWindowManager().getDefaultDisplay();
            Point p = new Point();
            disp.getSize(p);
            int screenWidth = p.x;
            int screenHeight = p.y;

            // Now, how should we place this thing depending on portrait vs landscape ?
            float videoWidth = vw.getWidth();
            float videoHeight = vw.getHeight();
            float ratio = 1;
            // The ratio stays 1 while the view has no size yet, which avoids dividing by zero.
            if (videoHeight > 0 && videoWidth > 0) {
                ratio = videoHeight / videoWidth;
            }
            // We want to place the stats in the bottom right
            RelativeLayout.LayoutParams rrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            LinearLayout ll;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // We want it to appear near the bottom right corner
                rrlp.setMargins(0, 0, 5, (int) (screenHeight / 4.0));

                // Shift the rows down & right
                ll = (LinearLayout) findViewById(R.id.videoPlayerLayoutStatsRows);
                ll.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            } else {
                rrlp.setMargins(0, 0, 5, (int) (((float) screenHeight - (int) ((float) screenWidth * ratio)) / 2) + 5);
                ll = (LinearLayout) findViewById(R.id.videoPlayerLayoutStatsRows);
                ll.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            }

            ll.setLayoutParams(rrlp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen size and orientation have changed, so the stats placement must be recomputed.
        statsLayoutDone = false;
    }

    @Override
    protected void startPlaying() {
        // When no VideoView is present, one is built; the lookup is repeated afterwards because
        // createDisplayView adds the view to LayoutHolder.
        VideoView videoView = getVideoView();

        if (videoView == null) {
            createDisplayView();
        }

        videoView = getVideoView();

        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // Resumes one second past the saved position while that stays before the end, otherwise at
        // the position itself. E.g. 5000 in a 60000 ms video seeks to 6000, while 59500 seeks to
        // 59500.
        if (getCurrentPosition() > 0) {
            if (getCurrentPosition() + 1000 < videoView.getDuration()) {
                videoView.seekTo(getCurrentPosition() + 1000);  // Restore it ...
            } else {
                videoView.seekTo(getCurrentPosition());
            }
        }
        videoView.start();
    }

    @Override
    protected void stopPlaying() {
        // Removing the view makes the next getVideoView return null, so startPlaying builds
        // everything again for the current item.
        VideoView videoView = getVideoView();
        if (videoView != null) {
            videoView.stopPlayback();
            final ViewGroup layoutHolder = (ViewGroup) findViewById(R.id.LayoutHolder);
            layoutHolder.removeView(videoView);
        }

        // The player and controller belong to the removed view, so both references are dropped.
        // startPlaying on a later call builds fresh ones, and a new stats timer.
        mMediaPlayer = null;
        mMediaController = null;
        // A Timer may be cancelled more than once, so repeated calls from onPause and onStop are
        // harmless.
        timer.cancel();
    }

    @Override
    protected void onPause() {
        // Playback and stats polling stop whenever the activity leaves the foreground;
        // startPlaying rebuilds them.
        stopPlaying();
        super.onPause();
    }

    @Override
    protected void onStop() {
        stopPlaying();
        super.onStop();
    }

    /**
     * Finds the player by type, not by tag: it returns the first VideoView child of LayoutHolder,
     * or null when there is none.
     */
    protected VideoView getVideoView() {
        VideoView videoView = null;
        ViewGroup layoutHolder = (ViewGroup) findViewById(R.id.LayoutHolder);
        for (int i = 0; i < layoutHolder.getChildCount(); i++) {
            View view = layoutHolder.getChildAt(i);
            if (view instanceof VideoView) {
                videoView = (VideoView) view;
                break;
            }
        }
        return videoView;
    }

    /**
     * Only ORIENTATION_LANDSCAPE counts as landscape; isPortraitMode treats every other value,
     * including undefined, as portrait.
     */
    protected Boolean isLandscapeMode() {
        Boolean isLandscape = false;
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
        return isLandscape;
    }

    protected Boolean isPortraitMode() {
        return !isLandscapeMode();
    }

    @Override
    protected AoExpanderView getDisplayView() {
        // Returns null because this player shows a VideoView rather than an expander view.
        return null;
    }

    /**
     * Every touch event brings back the toolbars before the pinch detector sees it. Returning
     * false keeps the event unconsumed.
     */
    protected View.OnTouchListener onVideoViewTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            showToolbars(true);
            mScaleGestureDetector.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Touches on the holder only bring back the toolbars.
     */
    protected View.OnTouchListener onLayoutTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            showToolbars(true);
            return false;
        }
    };

    /**
     * Makes at most one orientation request per pinch. onScaleBegin clears requestMade, and the
     * first onScale then asks for landscape when the fingers spread (factor above 1) or for
     * portrait otherwise. Later onScale calls in the same pinch do nothing.
     */
    private class VideoScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        protected Boolean isPortrait = true;
        protected Boolean requestMade = false;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!requestMade) {
                requestMade = true;
                if (detector.getScaleFactor() > 1.0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            int orientation = VideoNon360PlayerActivity.this.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isPortrait = false;
            } else {
                isPortrait = true;
            }
            requestMade = false;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }
}
