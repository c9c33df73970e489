/*
 * Plays one video through two MediaPlayer instances at once, each drawing into its own
 * AoExpanderView, with the second player muted so sound comes only from the first. startPlaying
 * releases any earlier players and views, creates both players with their listeners and data
 * source, and then builds the two views. Each view's surface callback hands its surface to its
 * player and starts asynchronous preparation, and onPrepared seeks from the seek bar position and
 * starts playback. Two self-reposting runnables read the first player every 100 ms to refresh the
 * seek bar, its time labels and the play or pause icon, while user seeks and the pause control act
 * on both players. The view-mode buttons share mMode with both views and are tinted to show the
 * selected mode.
 */
package com.mellezo.samplecode;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;

import com.ao.sdk.expanderview.AoExpanderView;

import java.io.File;

public class VRViewPlayerActivity extends ThrillpicActivity {

    /**
     * Drives the audio and is the reference for the seek bar, time labels and play icon; null
     * whenever stopPlaying has run and startPlaying has not yet rebuilt it.
     */
    protected MediaPlayer mMediaPlayer1;
    /**
     * Plays the same source in the second view; startPlaying mutes it with setVolume(0,0).
     */
    protected MediaPlayer mMediaPlayer2;
    /**
     * Read from the launching intent in onCreate; startPlaying reads its flags and path with no
     * null check, so the activity must be started with this extra present.
     */
    protected PlayableItem mPlayableItem;
    /**
     * Its progress is in milliseconds once runSeekBar has set its max to the duration, and it
     * doubles as the resume position that each player's onPrepared seeks to.
     */
    protected SeekBar mSeekBar;
    protected TextView mSeekBarElapsedTime;
    protected TextView mSeekBarEndTime;

    /**
     * Starts at the Back button's mode, and is applied to each view when it is created.
     */
    protected int mMode=AoExpanderView.VIEWMODE_LENS_BACK;
    /**
     * Set only by pause() and cleared by play(); the play or pause button reads it to decide which
     * of the two to call.
     */
    protected boolean paused=false;
    /**
     * Both handlers are created with the no-argument constructor while the activity is
     * instantiated, so they post to the main thread's looper, where the views may be touched.
     */
    protected Handler mSeekHandler=new Handler();
    protected Handler mPlayHandler=new Handler();
    /**
     * Id of the orientation holder that currently hosts the two views; -1 until the first
     * createDisplayViews, which makes getDisplayView return null and destroyDisplayView return at
     * once.
     */
    protected int mActiveLayoutId=-1;

    /**
     * Links player 1 to view 1: the view reports its SurfaceTexture here, and only then is the
     * player given an output and prepared.
     */
    private AoExpanderView.IExpanderViewCallback mExpanderViewCallback1 = new AoExpanderView.IExpanderViewCallback() {
        @Override
        public void onSurfaceCreated(SurfaceTexture surface, Object egl, Object config) {
            try {
                // The texture is wrapped in a Surface for the player, then asynchronous
                // preparation starts and onPrepared in startPlaying takes over; the null check
                // skips a player that stopPlaying has already released.
                Surface s = new Surface(surface);
                if (mMediaPlayer1 != null) {
                    mMediaPlayer1.setSurface(s);
                    s.release();
                    if (mMediaPlayer1 != null) {
                        mMediaPlayer1.prepareAsync();
                    }
                }
            } catch (Exception ex) {
                // Failures such as prepareAsync on a player whose data source could not be set end
                // here and are only printed.
                ex.printStackTrace();
            }
        }

        @Override
        public void onDrawFrameEnd(Object gl, Object config) {
        }

        @Override
        public void onScreenshotTaken(Bitmap data) {
        }
    };

    /**
     * Same steps as the first callback, but for player 2 and the view tagged with position 2.
     */
    private AoExpanderView.IExpanderViewCallback mExpanderViewCallback2 = new AoExpanderView.IExpanderViewCallback() {
        @Override
        public void onSurfaceCreated(SurfaceTexture surface, Object egl, Object config) {
            try {
                Surface s = new Surface(surface);
                if (mMediaPlayer2 != null) {
                    mMediaPlayer2.setSurface(s);
                    s.release();
                    if (mMediaPlayer2 != null) {
                        mMediaPlayer2.prepareAsync();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onDrawFrameEnd(Object gl, Object config) {
        }

        @Override
        public void onScreenshotTaken(Bitmap data) {
        }
    };

    static {
        // Loaded when the class is initialised so the native stringFromJNI method can be bound
        // before any instance calls it.
        System.loadLibrary("native-lib");
    }


    /**
     * Only the end of a drag is acted on, so the players seek once per gesture rather than on
     * every progress change.
     */
    private class seekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        //when we start touch seekbar
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        //when we stop touch seekbar
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Both players seek to the same millisecond value so the two views stay aligned; a
            // released player is skipped.
            if(mMediaPlayer1!=null) {
                mMediaPlayer1.seekTo(seekBar.getProgress());
            }
            if(mMediaPlayer2!=null) {
                mMediaPlayer2.seekTo(seekBar.getProgress());
            }
        }

    }


    //--------------------------------------------------------------------------
    // Handlers
    protected void setModeButtonOnClickHandler(int id, final int mode) {
        ImageButton btn = findViewById(id);
        // The mode is stored as the button's Integer tag, which is what setButtonTintColors
        // matches against to find the selected button.
        btn.setTag(Integer.valueOf(mode));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is saved first so views built later by createDisplayViews pick it up
                // too; views that do not exist yet are skipped by the null checks.
                mMode = mode;
                AoExpanderView exv =getDisplayView(1);
                if(exv!=null) {
                    exv.aoSetViewMode(mMode);
                }
                AoExpanderView exv2 =getDisplayView(2);
                if(exv2!=null) {
                    exv2.aoSetViewMode(mMode);
                }
                setButtonTintColors(R.id.LayoutVideoToolbarViewModes, mMode);
            }
        });

    }

    /**
     * Walks the direct children of the given container and tints red only the ImageButton whose
     * Integer tag equals mode, clearing the filter on the others; children without an Integer tag
     * are left alone, so with VIEWMODE_LENS_UP only the Up button ends up tinted.
     */
    protected void setButtonTintColors(int layout, int mode) {
        ViewGroup holder = findViewById(layout);
        for (int i = 0; i < holder.getChildCount(); ++i) {
            View v = holder.getChildAt(i);
            if (v instanceof ImageButton) {
                ImageButton btn = (ImageButton) v;
                if (btn.getTag() instanceof Integer) {
                    if (mode == ((Integer) btn.getTag()).intValue()) {
                        btn.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                    } else {
                        btn.clearColorFilter();
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // Players are released and the refresh loops stopped before the activity is torn down.
        stopPlaying();
        // Both runnables repost themselves every 100 ms, so without these calls they would keep
        // firing after the activity is gone.
        mSeekHandler.removeCallbacksAndMessages(null);
        mPlayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_vrview_player);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.hide();
        }

        mToolbarIds=new int[]{R.id.LayoutVideoToolbarViewModes, R.id.LayoutVideoToolbarUnfoldModes};

        mPlayableItem = (PlayableItem) this.getIntent().getSerializableExtra("com.mellezo.samplecode.PLAYABLE_ITEM");

        ViewGroup holder = findViewById(R.id.LayoutHolder);
        holder.setBackgroundColor(settings.getBackgroudColour());

        //Handle mode buttons
        setModeButtonOnClickHandler(R.id.videoPlayerBtnViewModeFront, AoExpanderView.VIEWMODE_LENS_FRONT);
        setModeButtonOnClickHandler(R.id.videoPlayerBtnViewModeBack, AoExpanderView.VIEWMODE_LENS_BACK);
        setModeButtonOnClickHandler(R.id.videoPlayerBtnViewModeUp, AoExpanderView.VIEWMODE_LENS_UP);
        setModeButtonOnClickHandler(R.id.videoPlayerBtnViewModeDown, AoExpanderView.VIEWMODE_LENS_DOWN);

        //When pause button is clicked either play or pause video
        ImageButton playOrPause=(ImageButton)findViewById(R.id.videoPlayerPlayOrPause);
        playOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(paused){
                    play();
                }
                else{
                    pause();
                }
            }
        });

        //SeekBar settings to reflect the video timing position
        mSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
        //Re-colour the seekbar to red
        mSeekBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        //Set listeners for the seekbar to detect when user changes the position of the video
        mSeekBar.setOnSeekBarChangeListener(new seekBarListener());
        //Run the seekbar handler every 100 miliseconds
        mSeekHandler.postDelayed(runSeekBar, 100);
        // Both loops start before any player exists; each checks the first player for null, so
        // they can run before startPlaying has built one.
        mPlayHandler.postDelayed(runPlay, 100);
        //Text labels displaying the playback time
        mSeekBarElapsedTime = (TextView)findViewById(R.id.videoProgressBarLabelLayoutElapsedTime);
        mSeekBarEndTime = (TextView)findViewById(R.id.videoProgressBarLabelLayoutEndTime);


        //Play video from the beginning
        startPlaying();
    }

    //**************************************************************************


    //Conversion function: milliseconds to mm:ss
    protected String getFormattedTime(int milliseconds){
        // Hours are dropped by the modulo: 125000 ms is 125 s, giving 2 minutes and 5 seconds,
        // "02:05", and 3725000 ms is 3725 s, 3725 % 3600 = 125, also "02:05".
        int minutes = ((milliseconds / 1000) % 3600) / 60;
        int secs = (milliseconds / 1000) % 60;
        return String.format("%02d:%02d", minutes, secs);
    }

    //Seekbar handler - refreshes the seekbar and the time labels every 100 miliseconds
    protected Runnable runSeekBar=new Runnable() {
        @Override
        public void run() {
            //If the video is playing and the seekbar has loaded correctly:
            if(mMediaPlayer1!=null && mMediaPlayer1.isPlaying() && mSeekBar!=null){
                //Update the seekbar and the time labels from the playback position
                mSeekBar.setProgress(mMediaPlayer1.getCurrentPosition());
                mSeekBar.setMax(mMediaPlayer1.getDuration());
                // The labels are recomputed on each tick only while the first player is playing;
                // when it is paused or released the seek bar and labels keep their last values.
                mSeekBarElapsedTime.setText(getFormattedTime(mMediaPlayer1.getCurrentPosition()));
                mSeekBarEndTime.setText(getFormattedTime(mMediaPlayer1.getDuration()));
            }
            //Run the handler again after 100 miliseconds
            mSeekHandler.postDelayed(this,100);
        }
    };

    //Button handler - loads the play or pause drawable into the button space depending on whether the video is playing or not
    protected Runnable runPlay=new Runnable() {
        @Override
        public void run() {
            // The icon follows the first player's real state every 100 ms, which is why
            // setButtonsWhilePlaying needs no body; an icon set by the other setButtons methods is
            // overwritten on the next tick.
            ImageButton playOrPause = (ImageButton)findViewById(R.id.videoPlayerPlayOrPause);
            //If the video is playing
            if(mMediaPlayer1!=null && mMediaPlayer1.isPlaying()){
                //Show Pause video drawable
                playOrPause.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_videocontrol_pause_small, null));
            }
            //If the video is paused
            else{
                //Show Play video drawable
                playOrPause.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_videocontrol_play_small, null));
            }
            //Run runPlay again after 100 millisecond
            mPlayHandler.postDelayed(this,100);
        }
    };

    //**************************************************************************

    //Current position of the seek bar
    protected int getCurrentPosition(){
        // The seek bar, not the players, is the position source, so this still answers after the
        // players are released; 0 means start from the beginning.
        if(mSeekBar!=null) {
            return mSeekBar.getProgress();
        }
        return 0;
    }

    protected void resetSeekBar(){
        if(mSeekBar!=null) {
            // Progress 0 makes the next onPrepared skip its seek, so rebuilt players start from
            // the beginning.
            mSeekBar.setProgress(0);
        }
    }

    //**************************************************************************

    //Customize the buttons of the video player while the video is playing:
    protected void setButtonsWhilePlaying(){
    }

    //Customize the buttons of the video player while the video is paused:
    protected void setButtonsWhilePaused(){
        //Show Play video
        ImageButton playOrPause = (ImageButton)findViewById(R.id.videoPlayerPlayOrPause);
        playOrPause.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_videocontrol_play_small, null));
    }

    //Customize the buttons of the video player while the video is stopped or waiting to start:
    protected void setButtonsWhileStopped(){
        //Show Play video
        ImageButton playOrPause = (ImageButton)findViewById(R.id.videoPlayerPlayOrPause);
        playOrPause.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_videocontrol_play_small, null));
    }

    //**************************************************************************

    //Play video
    protected void play(){
        // If playback is not paused, or an error has released the players, playback is rebuilt
        // and resumes from the seek bar position.
        if(paused && mMediaPlayer1!=null && mMediaPlayer2!=null) {
            // Both players are restarted back to back so the two views resume from where pause
            // left them.
            mMediaPlayer1.start();
            mMediaPlayer2.start();
            paused = false;
            setButtonsWhilePlaying();
        }
        else{
            paused = false;
            startPlaying();
        }
    }

    //Pause video
    protected void pause(){
        // After an error the players are gone; the next tap then rebuilds them in play().
        paused=true;
        if(mMediaPlayer1!=null) {
            mMediaPlayer1.pause();
        }
        if(mMediaPlayer2!=null) {
            mMediaPlayer2.pause();
        }
        setButtonsWhilePaused();
    }

    //Remove the display views and release both players
    protected void stopPlaying() {
        // Views are removed first; then each player is stopped only if playing, released, and its
        // field set to null, which every null check in this class relies on.
        destroyDisplayView();
        if (mMediaPlayer1 != null) {
            if (mMediaPlayer1.isPlaying()) {
                mMediaPlayer1.stop();
            }
            mMediaPlayer1.release();
            mMediaPlayer1 = null;
        }
        if (mMediaPlayer2 != null) {
            if (mMediaPlayer2.isPlaying()) {
                mMediaPlayer2.stop();
            }
            mMediaPlayer2.release();
            mMediaPlayer2 = null;
        }
    }

    /**
     * Finds, among direct children of the active holder, the AoExpanderView whose MainViewerTag
     * position equals pos, 1 or 2 as set in createDisplayViews; returns null before any views
     * exist or when none matches.
     */
    protected AoExpanderView getDisplayView(int pos) {
        if(mActiveLayoutId<0) {
            return null;
        }
        ViewGroup holder = findViewById(mActiveLayoutId);
        for (int i = 0; i < holder.getChildCount(); ++i) {
            View v = holder.getChildAt(i);
            if (v instanceof AoExpanderView) {
                Object tag = v.getTag();
                if (tag != null) {
                    if (tag instanceof MainViewerTag) {
                        if (((MainViewerTag) tag).mPos == pos) {
                            return (AoExpanderView) v;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first direct ImageButton child of LayoutHolder tagged with a LargeButtonTag, or
     * null when there is none.
     */
    protected ImageButton getLargePlayButton() {
        ViewGroup holder = findViewById(R.id.LayoutHolder);
        for (int i = 0; i < holder.getChildCount(); ++i) {
            View v = holder.getChildAt(i);
            if (v instanceof ImageButton) {
                Object tag = v.getTag();
                if (tag != null) {
                    if (tag instanceof LargeButtonTag) {
                        return (ImageButton) v;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes every AoExpanderView from the active holder and leaves its other children in place;
     * mActiveLayoutId is kept, and createDisplayViews sets it again before it refills a holder.
     */
    protected void destroyDisplayView() {
        if(mActiveLayoutId<0) {
            return;
        }
        ViewGroup holder = findViewById(mActiveLayoutId);
        //Iterate backwards so removing a child does not skip the next one
        for (int i = holder.getChildCount() - 1; i >= 0; --i) {
            View v = holder.getChildAt(i);
            if (v instanceof AoExpanderView) {
                holder.removeView(v);
            }
        }
    }

    protected void createDisplayViews() {
        // Each view is a square whose side is a fraction of the shorter screen side: a 1080 x 1920
        // portrait screen gives 1080 / 2 = 540 px, a 1920 x 1080 landscape screen gives 1080 / 2.5
        // = 432 px.
        boolean isLandscape = (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float hp = (float) dm.heightPixels;
        float wp = (float) dm.widthPixels;
        float size = 0;
        if (isLandscape) {
            if (wp < hp) {
                size = wp / 2.5f;
            } else {
                size = hp / 2.5f;
            }
        } else {
            if (wp < hp) {
                size = wp / 2;
            } else {
                size = hp / 2;
            }
        }
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_vrview_player, null);

        // The holder matching the current orientation receives both views and becomes
        // mActiveLayoutId; the other holder is hidden with GONE so it takes no space.
        mActiveLayoutId=R.id.LayoutVideoPlayerP;
        LinearLayout mainHolder = (LinearLayout) findViewById(R.id.LayoutVideoPlayerP);
        LinearLayout secondHolder = (LinearLayout) findViewById(R.id.LayoutVideoPlayerL);
        if (isLandscape) {
            mainHolder = (LinearLayout) findViewById(R.id.LayoutVideoPlayerL);
            secondHolder = (LinearLayout) findViewById(R.id.LayoutVideoPlayerP);
            mActiveLayoutId=R.id.LayoutVideoPlayerL;
        }
        secondHolder.setVisibility(View.GONE);

        // Each view gets its own callback, which is how its surface reaches the matching player;
        // the tag number is what getDisplayView looks up.
        AoExpanderView expanderView = new AoExpanderView(this, 12, mExpanderViewCallback1, false);
        expanderView.setTag(new MainViewerTag(1));
        LinearLayout.LayoutParams expanderParam = new LinearLayout.LayoutParams((int) size, (int) size);
        // The 50 px margin sits on the side facing the second view, which gets the mirrored
        // margin, leaving 100 px between them: side by side in landscape, stacked in portrait.
        if (isLandscape) {
            expanderParam.rightMargin = 50;
        } else {
            expanderParam.bottomMargin = 50;
        }
        expanderView.aoSetInputSourceType(false);
        expanderView.setLayoutParams(expanderParam);
        // The current mMode is applied at creation, so a mode chosen before a restart carries over
        // to the rebuilt views, and the tint call keeps the toolbar in step.
        expanderView.aoSetViewMode(mMode);
        setButtonTintColors(R.id.LayoutVideoToolbarViewModes, mMode);
        mainHolder.addView(expanderView);

        AoExpanderView expanderView2 = new AoExpanderView(this, 12, mExpanderViewCallback2, false);
        expanderView2.setTag(new MainViewerTag(2));
        LinearLayout.LayoutParams expanderParam2 = new LinearLayout.LayoutParams((int) size, (int) size);
        if (isLandscape) {
            expanderParam2.leftMargin = 50;
        } else {
            expanderParam2.topMargin = 50;
        }
        expanderView2.aoSetInputSourceType(false);
        expanderView2.setLayoutParams(expanderParam2);
        expanderView2.aoSetViewMode(mMode);
        setButtonTintColors(R.id.LayoutVideoToolbarViewModes, mMode);
        mainHolder.addView(expanderView2);
    }

    /**
     * Each call starts from a clean state: stopPlaying removes any views and releases old players,
     * and the new players are prepared only later, from the surface callbacks of the views built
     * at the end, after their data sources are set.
     */
    protected void startPlaying() {
        stopPlaying();
        mMediaPlayer1 = new MediaPlayer();
        mMediaPlayer1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                //Seek to position based on seekbar
                if(getCurrentPosition()>0) {
                    // Resumes a little past the seek bar position when that stays inside the clip:
                    // progress 30000 with duration 60000 seeks to 31000, but at progress 59500 the
                    // sum 60500 is not below 60000, so it seeks to 59500; at 0 no seek is made.
                    if(getCurrentPosition()+1000<mMediaPlayer1.getDuration()) {
                        mMediaPlayer1.seekTo(getCurrentPosition()+1000);
                    } else {
                        mMediaPlayer1.seekTo(getCurrentPosition());
                    }
                }
                //Initiate playing
                mMediaPlayer1.start();
            }
        });

        mMediaPlayer1.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An error on this player shows the play icon and tears down both players and both
                // views through stopPlaying.
                setButtonsWhileStopped();
                stopPlaying();
                return false;
            }
        });

        mMediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // The seek bar is reset to 0 before startPlaying, so both players are rebuilt and
                // onPrepared starts them from the beginning, which makes the video loop.
                setButtonsWhileStopped();
                resetSeekBar();
                startPlaying();
            }
        });

        mMediaPlayer2 = new MediaPlayer();
        // Muted so only the first player is heard.
        mMediaPlayer2.setVolume(0,0);
        mMediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                //Seek to position based on seekbar
                if(getCurrentPosition()>0) {
                    // Same resume rule as player 1, read from the same seek bar, so both players
                    // start from the same point.
                    if(getCurrentPosition()+1000<mMediaPlayer2.getDuration()) {
                        mMediaPlayer2.seekTo(getCurrentPosition()+1000);
                    } else {
                        mMediaPlayer2.seekTo(getCurrentPosition());
                    }
                }
                //Initiate playing
                mMediaPlayer2.start();
            }
        });

        mMediaPlayer2.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setButtonsWhileStopped();
                stopPlaying();
                return false;
            }
        });

        mMediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Either player finishing restarts both, since startPlaying rebuilds the pair.
                setButtonsWhileStopped();
                resetSeekBar();
                startPlaying();
            }
        });

        Uri uri=null;
        // A link item keeps its address as text in the file at path, while a file item plays path
        // directly; if both flags are set the file wins because it is assigned second.
        if(mPlayableItem.isVideoLink)
        {
            uri = Uri.parse(Utilities.getTextFromFile(mPlayableItem.path));
        }
        if(mPlayableItem.isVideoFile)
        {
            uri = Uri.fromFile(new File(mPlayableItem.path));
        }
        try {
            // Failures are only logged and the player stays in place; a later prepareAsync on it
            // throws inside the surface callback, where the exception is caught.
            mMediaPlayer1.setDataSource(this, uri);
        } catch (Exception e) {
            Log.d("Media", "Could not set datasource");
        }
        try {
            mMediaPlayer2.setDataSource(this, uri);
        } catch (Exception e) {
            Log.d("Media", "Could not set datasource");
        }

        // Each player is prepared by its view's surface callback, once it has its surface.
        createDisplayViews();

    }


    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public native String stringFromJNI();
}
