/*
 * Plays a video link or local file through libVLC inside the shared non-360 player screen, with a
 * seek bar, snapshots and screen recording. startPlaying builds the LibVLC instance, MediaPlayer
 * and SurfaceView through createDisplayView when no surface exists, and stopPlaying releases all
 * three, so playing again after a stop rebuilds the whole stack. Positions carry across that
 * rebuild as restartPosition in seek-bar units (thousandths of the video), which the Playing event
 * applies through restoreRestartPosition. Two 100 ms handler loops started in setUpSeekbarHandlers
 * poll the player to move the seek bar, estimate the duration and swap button icons.
 */
package com.mellezo.samplecode;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.res.ResourcesCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCUtil;

// Video player that uses VideoLAN VLC library
public class VideoVLCPlayerActivity extends VideoNon360PlayerActivity implements IVLCVout.Callback {

    private static final String TAG = "JavaActivity";
	
	/**
	 * Created together in createDisplayView and released together; a null mMediaPlayer is the
	 * guard most control methods check before touching either.
	 */
	protected LibVLC mLibVLC = null;
	protected MediaPlayer mMediaPlayer = null;
	/**
	 * Video output surface; null tells startPlaying that the display stack must be rebuilt first.
	 */
	protected SurfaceView mSurfaceView = null;

    /**
     * Set by the first pause and never cleared; after that runAviSeekBar no longer derives
     * videoLength from elapsed time, which would include the paused span.
     */
    protected boolean hasPaused = false;
    /**
     * One-shot flag, so the end-time label is computed and written only once per activity.
     */
    protected boolean hasSetEndTime = false;

	/**
	 * Uptime taken when playback was last started; runAviSeekBar measures elapsed play time from
	 * here.
	 */
	protected long startTimeMs = 0;
    /**
     * Estimated duration in ms; 0 until runAviSeekBar has estimated it.
     */
    protected long videoLength = 0;

	/**
	 * Seek-bar position (0 to 1000) to jump to on the next Playing event; 0 means there is nothing
	 * to restore.
	 */
	protected int restartPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    ImageButton ibtnSnapshot = (ImageButton) findViewById(R.id.videoPlayerTakeSnaphot);
	    
	    ibtnSnapshot.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View view) {

                // if playing, then will just record screen
                if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying()))
                {
                    // A second press while recording stops it and restores the normal buttons. A
                    // first press sets the flag before requesting, so the Playing handler can
                    // start the recorder once the player has been rebuilt.
                    if (isScreenRecording)
                    {
                        isScreenRecording = false;
                        stopRecordScreen();
                        setButtonsWhileNotScreenRecording();
                    }
                    else
                    {
                        isScreenRecording = true;
                        setButtonsWhileScreenRecording();
                        requestRecordScreen();
                    }
                }
                else
                {
                    // The stopped state takes a 1000x1000 ARGB_8888 thumbnail, and the bitmap must
                    // match the requested thumbnail size. With no player there is no thumbnail.
                    Bitmap bmpSnapshot = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);

                    byte [] bytes = (mMediaPlayer == null) ? null : VLCUtil.getThumbnail(mMediaPlayer.getMedia(), 1000, 1000);
                    if (bytes != null) {
                        bmpSnapshot.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));

                        // The snapshot is tagged with the player's current time in ms.
                        takeSnapshotOfVideo(bmpSnapshot, mPlayableItem, (int) mMediaPlayer.getTime());

                        popupMessage(thrillPicActivity, getResources().getString(R.string.snapshot_taken));
                    } else
                        popupMessage(thrillPicActivity, getResources().getString(R.string.snapshot_failed));
                }
	    	}
	    });
	}

    @Override
    protected void requestRecordScreen() {

        if (mMediaPlayer != null) {
            // Adding 1 keeps the saved value above 0 even at the very start, because
            // restoreRestartPosition ignores 0; progress 0 saves 1, which later seeks to 0.001 of
            // the video. startPlaying replaces it with the raw progress when that is above 0.
            restartPosition = getCurrentPosition() + 1;
        }

        // Fully tears down the player; both outcomes of the request call startPlaying, which
        // rebuilds it and resumes at restartPosition.
        stopPlaying();

        super.requestRecordScreen();
    }

    @Override
    protected void afterScreenRecordRequestNotReady() {

        // Playback resumes whether or not recording can start; the Playing handler starts the
        // recorder only if isScreenRecording is set.
        startPlaying();
    }

    @Override
    protected void afterScreenRecordRequestReady() {

        startPlaying();
    }

	@Override
	protected void createDisplayView() {
        mMediaPlayer = null;

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_video_player, null);

        ViewGroup viewModesHolder = (ViewGroup) findViewById(R.id.LayoutVideoToolbarViewModes);
        viewModesHolder.setVisibility(View.INVISIBLE);

        viewModesHolder = (ViewGroup) findViewById(R.id.LayoutVideoToolbarUnfoldModes);
        viewModesHolder.setVisibility(View.INVISIBLE);

        ViewGroup container = (ViewGroup) findViewById(R.id.LayoutHolder);
        container.setBackgroundColor(Color.BLACK);
	    mRootParams = container.getLayoutParams();

        ArrayList<String> options = new ArrayList<String>();
        options.add("-vvv");
        if (mLibVLC != null)
            mLibVLC.release();

        // A new LibVLC is built each time, because stopPlaying and onStop release the previous
        // one.
        mLibVLC = new LibVLC(this, options);

        if (mMediaPlayer != null)
            mMediaPlayer.release();
        mMediaPlayer = new MediaPlayer(mLibVLC);

        // Reaching the end closes the activity. Entering Playing applies any saved seek position
        // and, when recording was requested, creates the virtual display and starts the recorder,
        // so recording begins only once playback is running.
        mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {

            @Override
            public void onEvent(MediaPlayer.Event event) {

                switch (event.type) {
                    case MediaPlayer.Event.EndReached:
                        finish();
                        break;
                    case MediaPlayer.Event.Playing:
                        restoreRestartPosition();

                        if (isScreenRecording) {
                            setButtonsWhileScreenRecording();
                            mVirtualDisplay = createVirtualDisplay();

                            if (mMediaRecorder != null)
                                mMediaRecorder.start();
                        }
                        break;
                }
            }
        });

        mSurfaceView = new SurfaceView(this);
        mSurfaceView.setTag(new MainViewerTag());
	    // Full width, content height and centered vertically, so the video sits in the middle of
	    // the black holder.
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_VERTICAL);

	    mSurfaceView.setLayoutParams(params);
	    mSurfaceView.setOnTouchListener(onVideoViewTouch);
	    
        setButtonTintColors(R.id.LayoutVideoToolbarViewModes, mMode);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Gives libVLC the output size in screen pixels; onConfigurationChanged repeats this after
        // the display changes.
        mMediaPlayer.getVLCVout().setWindowSize(dm.widthPixels, dm.heightPixels);
	    container.addView(mSurfaceView);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Null after stopPlaying or onStop, when there is no output to resize.
        if (mMediaPlayer != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            mMediaPlayer.getVLCVout().setWindowSize(dm.widthPixels, dm.heightPixels);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

        // Nothing to release if stopPlaying or onStop already did it.
        if (mMediaPlayer == null)
            return;

        mMediaPlayer.release();
        mLibVLC.release();
        mMediaPlayer = null;
        mLibVLC = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

        if (mMediaPlayer == null)
            return;

        // Stops and detaches before release, so the output no longer refers to the surface or this
        // callback. Unlike stopPlaying, the SurfaceView is left in the layout.
        mMediaPlayer.stop();
        mMediaPlayer.getVLCVout().detachViews();
        mMediaPlayer.getVLCVout().removeCallback(this);

        mMediaPlayer.release();
        mLibVLC.release();
        mMediaPlayer = null;
        mLibVLC = null;
	}
	
    @Override
    protected void startPlaying() {
    	// After stopPlaying the surface is null, so the player, LibVLC and surface are all rebuilt
    	// here.
    	if (mSurfaceView == null) {
    		createDisplayView();
    	}

    	if (mMediaPlayer.isPlaying())
    		mMediaPlayer.pause();

    	// The seek bar counts thousandths of the video; the Playing handler restores it.
    	if (getCurrentPosition() > 0) {
    		// Playback is about to restart from 0, so the seek bar's current position becomes the
    		// place to return to.
    		restartPosition = getCurrentPosition();
    	}

        Uri uri = null;

        // A link item's path names a text file whose whole content, lines joined without
        // separators, is the stream URL. An item flagged as both is opened as a local file, since
        // that check comes second and overwrites uri.
        if (mPlayableItem.isVideoLink) {
        	// open a link in text file
    		String urlLink = getTextFromFile(mPlayableItem.path);
            uri = Uri.parse(urlLink);
        }
    	
        if (mPlayableItem.isVideoFile) {
        	uri = Uri.fromFile(new File(mPlayableItem.path));
        }

        if (uri == null) {
        	popupMessage(this, "No video uri found");
        	return;
        }
        
		// Attaches libVLC's output to the surface and registers this activity for surface
		// callbacks before the media is set and played.
		IVLCVout vout = mMediaPlayer.getVLCVout();
		vout.setVideoView(mSurfaceView);
		vout.attachViews();
    	mMediaPlayer.getVLCVout().addCallback(this);


        Media media = new Media(mLibVLC, uri);
        mMediaPlayer.setMedia(media);
        media.release();

        mMediaPlayer.play();

        // Reset on every start, so elapsed-time estimates count from this start, not from the
        // first one.
        startTimeMs = SystemClock.uptimeMillis();
    }

	@Override
	protected void stopPlaying() {

        if (mMediaPlayer == null)
            return;

        // Everything is released and nulled, so the next startPlaying goes through
        // createDisplayView.
        mMediaPlayer.stop();

        mMediaPlayer.getVLCVout().detachViews();
        mMediaPlayer.getVLCVout().removeCallback(this);

        if (mSurfaceView != null) {
            ViewGroup container = (ViewGroup) findViewById(R.id.LayoutHolder);
            container.removeView(mSurfaceView);
        }

        mMediaPlayer.release();
        mLibVLC.release();
        mSurfaceView = null;
        mMediaPlayer = null;
        mLibVLC = null;
	}

	@Override
	protected void pause() {

        if (mMediaPlayer == null)
            return;

        // Only a playing player is paused; hasPaused then stays set for the rest of the activity.
        if (mMediaPlayer.isPlaying()) {
            paused = true;
            hasPaused = true;

		    mMediaPlayer.pause();
		    setButtonsWhilePaused();
	    }
	}

	@Override
	protected void play() {
		// paused is cleared even when there is no player.
		paused = false;

        if (mMediaPlayer == null)
            return;
		
		mMediaPlayer.play();
		setButtonsWhilePlaying();
		// Resuming through this path always shows the non-recording buttons.
		setButtonsWhileNotScreenRecording();
	}
	
	/**
	 * Joins every line of the file with no separators, so a trailing newline is dropped and a
	 * value split over lines is rejoined. On a read error it logs and returns whatever was read
	 * before the failure. Closing the reader also closes the stream it wraps.
	 */
	protected String getTextFromFile(String textPath) {
	
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer("");
		String line = null;
	
	    try {
	         fis = new FileInputStream(textPath);
	         isr = new InputStreamReader(fis);
	         br = new BufferedReader(isr);
	         line = br.readLine();
	         while (line != null) {
                 sb.append(line);
                 line = br.readLine();
	         }
	         isr.close();
	             
	    } catch (Exception e) {
	         e.printStackTrace();
	         Log.e("Load", "Error: " + e.getLocalizedMessage());
	    }
		
	    return sb.toString();
	}
	
	/**
	 * Seeks only when the user lifts the finger, through trackingChanged; moving the thumb during
	 * the drag does nothing.
	 */
	protected class seekAviBarListener implements SeekBar.OnSeekBarChangeListener {
		
        /**
         * Set by setUpSeekbarHandlers; while null, lifting the finger does nothing.
         */
        protected VideoVLCPlayerActivity mActivity = null;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        	if (mActivity != null)
	           mActivity.trackingChanged(seekBar);
        }
 
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
	  	
        }
 
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
        }
	}
	
	@Override
    protected int getCurrentPosition() {
		// Progress on the 0 to 1000 scale set by runAviSeekBar; 0 without a seek bar, which also
		// means no restart position is saved.
		if (mSeekBar != null)
            return mSeekBar.getProgress();
		else
            return 0;
    }

    @Override
    protected void resetSeekBar() {

        if (mSeekBar != null)
		    mSeekBar.setProgress(0);
    }

	@Override
    protected void setUpSeekbarHandlers() {
		mSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);

        // Red tint multiplied over the progress track.
        mSeekBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

	    seekAviBarListener configSeekbarAvi = new seekAviBarListener();
   	    configSeekbarAvi.mActivity = VideoVLCPlayerActivity.this;
   	    mSeekBar.setOnSeekBarChangeListener(configSeekbarAvi);
   	
    	// Both loops re-post themselves every 100 ms, so each call to this method starts another
    	// pair.
    	mSeekHandler.postDelayed(runAviSeekBar, 100);
    	mPlayHandler.postDelayed(runAviPlay,  100);
    }
    
    protected void trackingChanged(SeekBar seekBar) {

        if (mMediaPlayer != null) {
            // Maps 0 to 1000 progress onto libVLC's 0.0 to 1.0 position; progress 250 seeks to
            // 0.25 of the video.
            float percentToSet = (seekBar.getProgress() / 1000f);
            mMediaPlayer.setPosition(percentToSet);
        }
    }

    /** On the Playing event: seeks to the position saved in restartPosition, if any. */
    protected void restoreRestartPosition() {
        // Runs on each Playing event; clearing restartPosition after use keeps later Playing
        // events from seeking back again.
        if ((restartPosition > 0) && (mSeekBar != null)) {
            mSeekBar.setProgress(restartPosition);
            trackingChanged(mSeekBar);
            restartPosition = 0;
        }
    }
    
    protected void restartPlayer() {

        // Stops, rewinds to 0 and restarts through play(), which also resets the buttons.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
    	    mMediaPlayer.setPosition(0);
    	    play();
    	}
	}

    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;
    private static int CURRENT_SIZE = SURFACE_BEST_FIT;

	/**
	 * Required by IVLCVout.Callback, which startPlaying registers; surface creation and loss need
	 * no action here.
	 */
	@Override
	public void onSurfacesCreated(IVLCVout vout) {
		
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vout) {
		
	}

    protected Runnable runAviSeekBar = new Runnable()
    {
        public void run() {
            // Nothing updates while stopped or paused, but the loop keeps re-posting itself below.
            if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying()) && (mSeekBar != null)) {
                long runTime = SystemClock.uptimeMillis() - startTimeMs;

                double percentDone = mMediaPlayer.getPosition();
                // Below 10% played the end label stays blank. Above it, length is elapsed time
                // divided by the fraction played: 12000 ms elapsed at position 0.2 gives factor 5
                // and a length of 60000 ms.
                if (percentDone > 0.1) {
                    // estimate the total length from elapsed time and the fraction played
                    double factor = 1.0 / percentDone;

                    // Computed once; after a pause the elapsed time would include the paused span,
                    // so videoLength is left unchanged.
                    if (!hasSetEndTime) {
                        if (!hasPaused)
                            videoLength = (long) (runTime * factor);
                        mSeekBarEndTime.setText(getFormattedTime((int) videoLength));
                        hasSetEndTime = true;
                    }
                }
                else
                    mSeekBarEndTime.setText("");

                // Once a length is known, the elapsed label is derived from the position rather
                // than from the clock, so it follows seeks; 60000 ms at position 0.5 shows 30000
                // ms.
                if (videoLength > 0)
                    runTime = (long) (videoLength * percentDone);

                mSeekBarElapsedTime.setText(getFormattedTime((int) runTime));
                // The bar counts thousandths of the video, the same scale trackingChanged and
                // restartPosition use.
                mSeekBar.setMax(1000);
                int sbprog = (int) (mMediaPlayer.getPosition() * 1000f);
                mSeekBar.setProgress(sbprog);
            }

            mSeekHandler.postDelayed(this,  100);        	
        }
    };
    
    protected Runnable runAviPlay = new Runnable()
    {
        public void run() {

            ImageButton ibtnPlay = (ImageButton) findViewById(R.id.videoPlayerPlayOrPause);
            ImageButton ibtnSnapshot = (ImageButton) findViewById(R.id.videoPlayerTakeSnaphot);
            ImageButton ibtnDelete = (ImageButton) findViewById(R.id.videoPlayerDelete);
            ImageButton ibtnExport = (ImageButton) findViewById(R.id.videoPlayerExport);

            // While playing, the play button shows pause, the snapshot button shows recording
            // start or stop, and delete and export are hidden; otherwise the play icon shows and
            // snapshot, delete and export are all visible.
            if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying())) {
                ibtnPlay.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_videocontrol_pause_small, null));
                if (isScreenRecording)
                    ibtnSnapshot.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_videocontrol_record_stop, null));
                else
                    ibtnSnapshot.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_videocontrol_record_start, null));

                ibtnDelete.setVisibility(View.INVISIBLE);
                ibtnExport.setVisibility(View.INVISIBLE);
            }
            else {
                ibtnPlay.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_videocontrol_play_small, null));
                ibtnSnapshot.setVisibility(View.VISIBLE);
                ibtnDelete.setVisibility(View.VISIBLE);
                ibtnExport.setVisibility(View.VISIBLE);
            }

            // Called on every tick, so the video holder is sent back again after any layout
            // change.
            sendDisplayToBack(R.id.LayoutHolder);

            mPlayHandler.postDelayed(this,  100);
        }
    };
}
