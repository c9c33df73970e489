/*
 * Plays two videos at once with LibVLC, each in its own SurfaceView, as an extension of the
 * single-player activity it inherits from. createDisplayView builds one shared LibVLC instance,
 * two players and two surfaces, and places them either as picture-in-picture or in a linear stack.
 * startPlaying then resolves both URIs, attaches the surfaces and starts both players with the
 * second one muted. A global-layout listener resizes both windows after layout settles. Pause,
 * play, seek and restart act on both players, and stop or destroy release the players before the
 * LibVLC instance they were created from.
 */
package com.mellezo.samplecode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCUtil;

public class VideoDualVLCPlayerActivity extends VideoVLCPlayerActivity implements IVLCVout.Callback {
	/**
	 * Second player, created from the same mLibVLC as the main one and muted in startPlaying; null
	 * until createDisplayView and again after onStop or stopPlaying.
	 */
	protected MediaPlayer mMediaPlayer2 = null;
	protected SurfaceView mSurfaceView2 = null;
	/**
	 * Only one of the two holders is set after createDisplayView: the linear holder for any view
	 * type other than 0, the relative holder for 0.
	 */
	protected LinearLayout mDualViewOnTopHolder = null;
	protected RelativeLayout mDualViewInsideHolder = null;
	/**
	 * Kept so the listener can be removed again by setUpLayoutListener or
	 * setMediaPlayerWindowSize.
	 */
	protected ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = null;
	/**
	 * 0 means picture-in-picture and 1 side by side; any other value, such as the -1 default,
	 * still gets the linear holder, but setMediaPlayerWindowSize then leaves the view sizes
	 * untouched.
	 */
	int viewType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ImageButton snapshot = (ImageButton) findViewById(R.id.videoPlayerTakeSnaphot);
		snapshot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The thumbnail bytes are copied straight into a 1000x1000 ARGB_8888 bitmap, so
				// they must be laid out at that size and pixel format.
				Bitmap bmp = Bitmap.createBitmap(1000,1000,Bitmap.Config.ARGB_8888);
				// With no players (after a stop) there are no thumbnails.
				byte[] picture_bytes = (mMediaPlayer == null) ? null : VLCUtil.getThumbnail(mMediaPlayer.getMedia(),1000,1000);
				if(picture_bytes != null) {
					bmp.copyPixelsFromBuffer(ByteBuffer.wrap(picture_bytes));
					takeSnapshotOfVideo(bmp,mPlayableItem,(int)mMediaPlayer.getTime());
				}

				bmp = Bitmap.createBitmap(1000,1000,Bitmap.Config.ARGB_8888);
				picture_bytes = (mMediaPlayer2 == null) ? null : VLCUtil.getThumbnail(mMediaPlayer2.getMedia(),1000,1000);
				if(picture_bytes != null) {
					bmp.copyPixelsFromBuffer(ByteBuffer.wrap(picture_bytes));
					// The second snapshot is passed the main player's time plus one, so the two
					// snapshots differ in the time they are saved with.
					takeSnapshotOfVideo(bmp,mPlayableItem,(int)mMediaPlayer.getTime()+1);
					// The success or failure message reflects only the second player's thumbnail;
					// the main one is saved silently when present.
					popupMessage(thrillPicActivity,getResources().getString(R.string.snapshot_taken));
				}
				else {
					popupMessage(thrillPicActivity,getResources().getString(R.string.snapshot_failed));
				}
			}
		});

		final ImageButton delete = (ImageButton) findViewById(R.id.videoPlayerDelete);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder alert = new AlertDialog.Builder(thrillPicActivity);
				alert.setTitle(getResources().getString(R.string.video_player_are_you_sure_title));
				alert.setMessage(getResources().getString(R.string.video_player_are_you_sure_message));
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no current item there is nothing to delete and the activity stays
						// open.
						if(mPlayableItem == null) {
							return;
						}

						File file = new File(mPlayableItem.path);
						file.delete();

						File thumbFile = new File(mPlayableItem.thumbPath);
						thumbFile.delete();

						// An item may be both a file and a link, in which case both messages are
						// shown.
						if(mPlayableItem.isVideoFile) {
							popupMessage(thrillPicActivity,getResources().getString(R.string.video_player_delete_success));
						}

						if(mPlayableItem.isVideoLink) {
							popupMessage(thrillPicActivity,getResources().getString(R.string.video_player_delete_link_success));
						}

						if(mPlayableItem.dualSecondItem != null) {
							File secondFile = new File(mPlayableItem.dualSecondItem.path);
							secondFile.delete();

							File secondThumbFile = new File(mPlayableItem.dualSecondItem.thumbPath);
							secondThumbFile.delete();
						}
						// The activity closes after any confirmed delete, whether or not the
						// second item existed.
						finish();
					}
				})
				.setNegativeButton(android.R.string.no, null).show();
			}
		});
	}

	/**
	 * Create the display views.
	 * 
	 * This is called by startPlaying when no surface view exists yet.
	 */
	@Override
	protected void createDisplayView() {
		LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.activity_video_player,null);

		ViewGroup framBack = (ViewGroup) findViewById(R.id.LayoutVideoToolbarViewModes);
		framBack.setVisibility(View.INVISIBLE);
		framBack = (ViewGroup) findViewById(R.id.LayoutVideoToolbarUnfoldModes);
		framBack.setVisibility(View.INVISIBLE);
		
		framBack = (ViewGroup) findViewById(R.id.LayoutVideoPlayer);
		framBack.setBackgroundColor(Color.BLACK);
		mRootParams = framBack.getLayoutParams();

		//track the size changes 
		setUpLayoutListener();

		// Inject options
		ArrayList<String> args = new ArrayList<String>();
		// Asks LibVLC for its most verbose logging.
		args.add("-vvv");

		// A previous LibVLC instance and its players are released first, so a rebuild does not
		// leak native instances.
		if (this.mLibVLC != null) {
			this.mLibVLC.release();
		}
		this.mLibVLC = new LibVLC(this, args);

		if (this.mMediaPlayer != null) {
			this.mMediaPlayer.release();
		}      
		this.mMediaPlayer = new MediaPlayer(this.mLibVLC);
		this.mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {        
			public void onEvent(MediaPlayer.Event event) {
				switch(event.type) {
				// Only the main player has an event listener, so only its end closes the activity;
				// the second player ending has no effect.
				case MediaPlayer.Event.EndReached:
					finish();
					break;
				case MediaPlayer.Event.Playing:
					// A saved position is set once the media plays, on both players.
					restoreRestartPosition();
					break;
				}
			}
		});
		this.mSurfaceView = new SurfaceView(this);
		this.mSurfaceView.setTag(new MainViewerTag(1));
		this.mSurfaceView.setOnTouchListener(onVideoViewTouch);

		// Vlc player media initialization
		if (this.mMediaPlayer2 != null) {
			this.mMediaPlayer2.release();
		}      
		this.mMediaPlayer2 = new MediaPlayer(this.mLibVLC);
		this.mSurfaceView2 = new SurfaceView(this);
		this.mSurfaceView2.setTag(new MainViewerTag(2));
		this.mSurfaceView2.setOnTouchListener(onVideoViewTouch);

		//set initial tint color based on mode
		setButtonTintColors(R.id.LayoutVideoToolbarViewModes,mMode);
		
		// In landscape the extra is ignored and the views always go side by side.
		if(isPortraitMode()) {
			this.viewType = this.getIntent().getIntExtra("com.mellezo.samplecode.PLAYABLE_VIEW_TYPE", -1);
		}
		else {
			// side by side
			this.viewType = 1;
		}
		
		//clear out temp layouts
		if(this.mDualViewInsideHolder != null) {
			framBack.removeView(mDualViewInsideHolder);
			this.mDualViewInsideHolder = null;
		}		
		if(this.mDualViewOnTopHolder != null) {
			framBack.removeView(mDualViewOnTopHolder);
			this.mDualViewOnTopHolder = null;
		}		

		// picture in picture
		if(this.viewType == 0) {
			this.mDualViewInsideHolder = new RelativeLayout(this);
			RelativeLayout.LayoutParams dualParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			this.mDualViewInsideHolder.setLayoutParams(dualParams);

			RelativeLayout.LayoutParams firstViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			this.mSurfaceView.setLayoutParams(firstViewLayoutParams);
			
			RelativeLayout.LayoutParams secondViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			this.mSurfaceView2.setLayoutParams(secondViewLayoutParams);
			this.mSurfaceView2.setBackgroundColor(Color.TRANSPARENT);
			this.mDualViewInsideHolder.addView(this.mSurfaceView2);
			this.mDualViewInsideHolder.addView(this.mSurfaceView);
			framBack.addView(this.mDualViewInsideHolder);
		}
		else {
			this.mDualViewOnTopHolder = new LinearLayout(this);
			LinearLayout.LayoutParams dualParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			this.mDualViewOnTopHolder.setLayoutParams(dualParams);
			
			// A vertical stack puts one video above the other in portrait; horizontal puts them
			// left and right in landscape.
			if(isPortraitMode()) {
				this.mDualViewOnTopHolder.setOrientation(LinearLayout.VERTICAL);
			}
			else {
				this.mDualViewOnTopHolder.setOrientation(LinearLayout.HORIZONTAL);
			}

			this.mDualViewOnTopHolder.addView(this.mSurfaceView);
			this.mDualViewOnTopHolder.addView(this.mSurfaceView2);
			framBack.addView(this.mDualViewOnTopHolder);
		}
	}
	
	protected void setUpLayoutListener() {
		ViewGroup framBack = (ViewGroup) findViewById(R.id.LayoutVideoPlayer);
		// Any earlier listener is removed first, so at most one is registered at a time.
		if (this.mOnGlobalLayoutListener != null) {
			//remove any listeners if they are currently active
			ViewTreeObserver vto = framBack.getViewTreeObserver();
			vto.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
			mOnGlobalLayoutListener = null;
		}

		ViewTreeObserver vto = framBack.getViewTreeObserver();
		mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				//resize the player windows after short delays
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setMediaPlayerWindowSize();
					}
				}, 100);
				final Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						setMediaPlayerWindowSize();
					}
				}, 1000);
			}
		};
		vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}

	protected void setMediaPlayerWindowSize() {
		ViewGroup framBack = (ViewGroup) findViewById(R.id.LayoutVideoPlayer);
		if (this.mOnGlobalLayoutListener != null) {
			//remove any listeners if they are currently active
			ViewTreeObserver vto = framBack.getViewTreeObserver();
			vto.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
			mOnGlobalLayoutListener = null;
		}
		
		framBack.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	        
		// Sizes come from the frame's current laid-out size, so a frame that has not been laid out
		// yet gives zero width and height.
		int fullHeight = framBack.getHeight();
		int fullWidth = framBack.getWidth();
		int h = fullHeight;
		int w = fullWidth;

		// Each window gets half the frame along the long side. For example, a portrait 1080x1920
		// frame gives 1080x960, and a landscape 1920x1080 frame gives 960x1080.
		if(this.isLandscapeMode()) {
			w = fullWidth / 2;
		}
		else {
			h = fullHeight / 2;
		}

		// side by side
		if(this.viewType == 1) {
			if(this.mDualViewOnTopHolder == null) {
				return;
			}
			
			// Both surface views and both LibVLC video outputs are given the same size, so the two
			// videos render at matching dimensions.
			LinearLayout.LayoutParams firstViewLayoutParams = new LinearLayout.LayoutParams(
					w,h);
			this.mSurfaceView.setLayoutParams(firstViewLayoutParams);
			mMediaPlayer.getVLCVout().setWindowSize(w,h);
			
			LinearLayout.LayoutParams secondViewLayoutParams = new LinearLayout.LayoutParams(
					w,h);
			this.mSurfaceView2.setLayoutParams(secondViewLayoutParams);
			mMediaPlayer2.getVLCVout().setWindowSize(w,h);
			
			if(this.isPortraitMode()) {
				this.mDualViewOnTopHolder.setOrientation(LinearLayout.VERTICAL); 
			}
			else {
				this.mDualViewOnTopHolder.setOrientation(LinearLayout.HORIZONTAL); 
			}
		}
		
		// picture in picture
		if(this.viewType == 0) {
			// The main window's height is derived from the frame width with a width-to-height
			// ratio of 1.78. For a 1080x1920 portrait frame: topOffset 960, totalHeight (int)(1080
			// / 1.78) = 606.
			int topOffset = fullHeight / 2;
			int totalHeight = (int) (fullWidth / 1.78);
			
			RelativeLayout.LayoutParams  firstViewLayoutParams = new RelativeLayout.LayoutParams(
					w,h);
			if(this.isPortraitMode()) {
				firstViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL); // set the main video to center screen
			}
			else {
				firstViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL); // set the main video to center screen
			}
			
			this.mSurfaceView.setLayoutParams(firstViewLayoutParams);
			mMediaPlayer.getVLCVout().setWindowSize(w,h);
			
			// The inset window is a third of the main width at the same 1.78 ratio. Continuing the
			// 1080x1920 example: secondW 360, secondH 202, margin top 960 + 303 - 202 = 1061, so
			// the 360x202 inset sits at the right inside the main window, which spans 480 to 1440
			// vertically.
			int secondW = (int) ((w / 3.0));
			int secondH = (int) (secondW / 1.78);
			int otherWindowMarginTop = (topOffset + ((totalHeight / 2)) - secondH);
			// In landscape the second window keeps the half-frame size and sits on the right,
			// centered vertically, instead of being an inset.
			if(! this.isLandscapeMode()) {
				w = secondW;
				h = secondH;
			}
			
			RelativeLayout.LayoutParams  secondViewLayoutParams = new RelativeLayout.LayoutParams(
					w,h);
			
			if(this.isPortraitMode()) {
				secondViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				secondViewLayoutParams.setMargins(0, otherWindowMarginTop, 0, 0);
				this.mSurfaceView2.setLayoutParams(secondViewLayoutParams);
			}
			else {
				secondViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				secondViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				this.mSurfaceView2.setLayoutParams(secondViewLayoutParams);
			}
			mMediaPlayer2.getVLCVout().setWindowSize(w,h);
		}
	}
	
	/**
	 * Both video outputs register this activity in startPlaying, but surface changes need no
	 * handling; window sizes are set by setMediaPlayerWindowSize instead.
	 */
	@Override
	public void onSurfacesCreated(IVLCVout vout) {
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vout) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// The listener is registered before the base class handles the change, so the next layout
		// resizes both windows for the new orientation.
		this.setUpLayoutListener();
		super.onConfigurationChanged(newConfig);
	}

	public void onDestroy() {
		// If onStop has already run, all three fields are null and these releases are skipped.
		super.onDestroy();

		if (mMediaPlayer != null) {
			this.mMediaPlayer.release();
			this.mMediaPlayer = null;
		}        

		if (mMediaPlayer2 != null) {
			this.mMediaPlayer2.release();
			this.mMediaPlayer2 = null;
		}        

		if (this.mLibVLC != null) {
			this.mLibVLC.release();
			this.mLibVLC = null;
		}
	}

	protected void onStart() {    	
		super.onStart();
	}

	protected void onStop() {
		// Releases both players and LibVLC but leaves the surface views in place.
		super.onStop();   
		if (this.mMediaPlayer != null) {  
			this.mMediaPlayer.stop();
			this.mMediaPlayer.getVLCVout().detachViews();
			this.mMediaPlayer.getVLCVout().removeCallback(this);
			this.mMediaPlayer.release();
			this.mMediaPlayer = null;
		}
		
		if (this.mMediaPlayer2 != null) {  
			this.mMediaPlayer2.stop();
			this.mMediaPlayer2.getVLCVout().detachViews();
			this.mMediaPlayer2.getVLCVout().removeCallback(this);
			this.mMediaPlayer2.release();
			this.mMediaPlayer2 = null;
		}
		
		if (this.mLibVLC != null) {
			this.mLibVLC.release();
			this.mLibVLC = null;
		}			
	}

	protected void startPlaying() {
		// A fresh set of players and views is built only when no main surface exists, for example
		// on first start or after stopPlaying cleared it.
		if(this.mSurfaceView == null) {
			createDisplayView();
		}
		
		// Both players are paused before new media is set, so switching items does not leave the
		// old video running.
		if(mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		if(mMediaPlayer2.isPlaying()) {
			mMediaPlayer2.pause();
		}
		//restore the previous playback position (thousandths of the video) once the media plays
		if(this.getCurrentPosition() > 0) {
			restartPosition = this.getCurrentPosition();
		}
		
		//resolve the video uri from the link file or the video file
		Uri video_uri = null;
		// A link item's file holds the URI text; if an item is both a link and a file, the file
		// URI set below wins.
		if(mPlayableItem.isVideoLink) {
	        video_uri = Uri.parse(this.getTextFromFile(mPlayableItem.path));
		}
		if(mPlayableItem.isVideoFile) {
			video_uri = Uri.fromFile(new File(mPlayableItem.path));
		}

		if(video_uri == null) {
			this.popupMessage(this, "No video uri found");
			return;
		}

		Uri video_uri2 = null;
		// An item without a second one (reached by prev/next) has no second uri.
		if(mPlayableItem.dualSecondItem != null && mPlayableItem.dualSecondItem.isVideoLink) {
	        video_uri2 = Uri.parse(this.getTextFromFile(mPlayableItem.dualSecondItem.path));
		}
		if(mPlayableItem.dualSecondItem != null && mPlayableItem.dualSecondItem.isVideoFile) {
			video_uri2 = Uri.fromFile(new File(mPlayableItem.dualSecondItem.path));
		}
		
		// Without a second URI the method returns before attaching anything, so neither video
		// plays.
		if(video_uri2 == null) {
			this.popupMessage(this, "No video2 uri found");
			return;
		}
        
		//attach the video views
		final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.setVideoView(this.mSurfaceView);
        vout.attachViews();
		mMediaPlayer.getVLCVout().addCallback(this);

		final IVLCVout vout2 = mMediaPlayer2.getVLCVout();
        vout2.setVideoView(this.mSurfaceView2);
        vout2.setVideoView(this.mSurfaceView2);
        vout2.attachViews();
		mMediaPlayer2.getVLCVout().addCallback(this);

        Media video_media = new Media(mLibVLC,video_uri);
        this.mMediaPlayer.setMedia(video_media);
		video_media.release();
		this.mMediaPlayer.play();        

        Media video_media2 = new Media(mLibVLC,video_uri2);
        this.mMediaPlayer2.setMedia(video_media2);
        video_media2.release();
		this.mMediaPlayer2.play();        
        
		// Only the main player's audio is heard.
		this.mMediaPlayer2.setVolume(0);
        
		// Records the start time in uptime milliseconds, which ignores wall-clock changes.
		startTimeMs = SystemClock.uptimeMillis();
	}

	protected void stopPlaying() {
		//stop and release the players and views
		if(this.mMediaPlayer != null) {
			this.mMediaPlayer.stop();
			this.mMediaPlayer.getVLCVout().detachViews();
			this.mMediaPlayer.getVLCVout().removeCallback(this);
			this.mMediaPlayer.release();
			this.mMediaPlayer = null;
		}		
		// Clearing mSurfaceView makes the next startPlaying rebuild all players and views.
		if(mSurfaceView != null) { //remove the surface view from the layout
			ViewGroup frameLayout = (ViewGroup) findViewById(R.id.LayoutHolder);
			frameLayout.removeView(this.mSurfaceView);
			this.mSurfaceView = null;
		}

		if(this.mMediaPlayer2 != null) {
			this.mMediaPlayer2.stop();
			this.mMediaPlayer2.getVLCVout().detachViews();
			this.mMediaPlayer2.getVLCVout().removeCallback(this);
			this.mMediaPlayer2.release();
			this.mMediaPlayer2 = null;
		}		
		if(mSurfaceView2 != null) { //remove the surface view from the layout
			ViewGroup frameLayout = (ViewGroup) findViewById(R.id.LayoutHolder);
			frameLayout.removeView(this.mSurfaceView2);
			this.mSurfaceView2 = null;
		}
		
		// LibVLC is released last, after both players created from it.
		if (this.mLibVLC != null) {
			this.mLibVLC.release();
			this.mLibVLC = null;
		}	
	}

	protected void pause() {
		// The paused flags and button state follow only the main player; the second player is just
		// paused alongside it.
		if(this.mMediaPlayer != null) { 
			if(this.mMediaPlayer.isPlaying()) {
				this.paused = true;
				this.hasPaused = true;
				this.mMediaPlayer.pause();		
				this.setButtonsWhilePaused();
			}
		}

		if(this.mMediaPlayer2 != null) { 
			if(this.mMediaPlayer2.isPlaying()) {
				this.mMediaPlayer2.pause();		
			}
		}
	}

	protected void play() {
		this.paused = false;
		if(this.mMediaPlayer != null) { 
			this.mMediaPlayer.play();		
			this.setButtonsWhilePlaying();
		}

		if(this.mMediaPlayer2 != null) { 
			this.mMediaPlayer2.play();		
		}
	}

	protected void restartPlayer() {
		// Nothing restarts when the main player is gone; otherwise both players are rewound to the
		// start and resumed together through play.
		if(this.mMediaPlayer != null) {        	
			this.mMediaPlayer.stop();
			this.mMediaPlayer.setPosition(0);
			if(this.mMediaPlayer2 != null) {        	
				this.mMediaPlayer2.stop();
				this.mMediaPlayer2.setPosition(0);
			}
			this.play();
		}
	}

	/**
	 * adjust where the video picks up and begins playing from
	 * @param sb The seek bar from the UI
	 */
	protected void trackingChanged(SeekBar sb) {
		if(this.mMediaPlayer != null) {
			// Progress is divided by 1000 to get a fraction of the media length, so a progress of
			// 250 seeks to 0.25; both players get the same fraction of their own length.
			this.mMediaPlayer.setPosition((float)(sb.getProgress())/1000);
		}
		if(this.mMediaPlayer2 != null) {
			this.mMediaPlayer2.setPosition((float)(sb.getProgress())/1000);
		}
	}
	
	/**
	 * Handles the export of the main video file; the second video file,
	 * if present, is exported in exportFinished.
	 */
	protected void handleExport(ImageButton b) {
		// Sequence 0 marks the main item; exportFinished reacts to it by exporting the second item
		// as sequence 1, whose own callback matches no case and so ends the chain.
		doExport(b,mPlayableItem,0);
	}

	@Override
	protected void exportFinished(ImageButton b, int seq) {
		// The second item is exported only after the main item's export (sequence 0) and only when
		// it is a video file. Link items are not exported.
		if(seq == 0 && mPlayableItem.dualSecondItem != null && mPlayableItem.dualSecondItem.isVideoFile) {
			doExport(b,mPlayableItem.dualSecondItem,1);
		}
	}
}
