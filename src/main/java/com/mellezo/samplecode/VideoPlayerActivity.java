package com.mellezo.samplecode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.ao.sdk.expanderview.AoExpanderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/***
 *A simple video player activity.
 *Show a menu to allow the the user to change the video presentaion mode e.g 360 small planet, quad view,
 *etc. 
 */
public class VideoPlayerActivity extends ThrillpicPlayerActivity implements SensorEventListener {
	/**
	 * Written by the export background thread and read on the UI thread.
	 */
	protected String errorMessage=""; //Used for error handling in async methods.
    // Mode that should be applied to the view.
	protected int mUnfoldMode=-1; 
	//The view mode(UP,DOWN etc) that is part of the unfolddMode (parameter we pass to createDisplayView). 
	protected int mMode=AoExpanderView.VIEWMODE_LENS_BACK; 
	protected boolean paused=false; //true if the player is in the paused state.
	protected SeekBar mSeekBar;    //handle to the SeekBar.
	protected Handler mSeekHandler=new Handler();  //Handles the updating of the SeekBar 
	protected Handler mPlayHandler=new Handler();  //Handles the checking of the playing state. 
	protected TextView mSeekBarElapsedTime; //Textview used to display the elapsed time.
	protected TextView mSeekBarEndTime; //Textview used to display remaining time.	
	protected boolean mFirstUse=true; //true if the video has not been played yet.
	protected Sensor mSensor=null; //sensor to read tilting of the device.
	protected SensorManager mSensorManager=null;
	protected MediaProjectionManager mMediaProjectionManager;
	protected MediaProjection mMediaProjection;
	protected VirtualDisplay mVirtualDisplay;
	protected MediaRecorder mMediaRecorder;
	protected boolean isScreenRecording=false;
	protected boolean mAllowAudioRecording=false; //true if permissions has been granted.
	protected MediaPlayer mMediaPlayer;
	protected boolean mHideNavigationBar=true;
	
	/**
	 * Request codes keep the callbacks apart: 49 for the screen-capture consent, 1 for storage,
	 * and 50 for audio.
	 */
	private static final int REQUEST_CODE=49;
	private static final int REQUEST_PERMISSION=1;
	private static final int REQUEST_AUDIO_PERMISSION=50;

    protected ScaleGestureDetector mScaleGestureDetector;

    /**
     * Callback for events from the AoExpanderView.
     */
    private AoExpanderView.IExpanderViewCallback mExpanderViewCallback=new AoExpanderView.IExpanderViewCallback(){
        public void onScreenshotTaken(Bitmap image){
            //Save snap shot and notify the user.
            if(takeSnapshotOfVideo(image,mPlayableItem,mSeekBar.getProgress()))
                popupMessage(thrillPicActivity,getResources().getString(R.string.video_player_snapshot_taken));
            else
                popupMessage(thrillPicActivity,getResources().getString(R.string.video_player_snapshot_failed));
        }
        public void onDrawFrameEnd(Object gl, Object config){} //Currently not used.
        
        public void onSurfaceCreated(SurfaceTexture texture, Object egl, Object config){
            try{
                Surface surface = new Surface(texture);
                // Make sure no error occured when executing the createDisplayView method.
                if(mMediaPlayer!=null){
                    mMediaPlayer.setSurface(surface);
                    surface.release();
                }
            }catch(Exception ex){
                Log.e("VIDEOPLAYER360","Exception : "+ex.toString()+"\n"+ex.getStackTrace().toString());
            }
        }
    };

    static {
        // Loads the native library that backs stringFromJNI.
        System.loadLibrary("native-lib");
    }

	//Drop the fourth segment of a four part package name.
	@Override
	public String getPackageName(){
		// Only a four-part name is shortened; for example, "a.b.c.d" becomes "a.b.c". Names with
		// any other number of parts are returned as they are.
		String pname=super.getPackageName();

		String items [] = pname.split("\\.");
		if(items.length==4) 
			return items[0]+"."+items[1]+"."+items[2];
		return pname;
	}

	/**
	 *Initialise the view mode buttons e.g top,,back,etc.
	 *@param id Button id.
	 *@param mode View mode associated with the button id.
	 */
	protected void setModeButtonOnClickHandler(int id,final int mode){
		ImageButton viewModeButton = (ImageButton) findViewById(id);
		//Save the associated view mode the tag field.
		viewModeButton.setTag(Integer.valueOf(mode));
		
		viewModeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
			    mMode = mode;
			    //Tell the AoExpanderView to render using the given mode.
			    AoExpanderView expView=getDisplayView(); 
	            if(expView!=null)
	            	expView.aoSetViewMode(mMode);
	            //Colour code the buttons( active button have a different colour from inactive buttons).
	            setButtonTintColors(R.id.LayoutVideoToolbarViewModes,mMode);
			}
		});
	}
	/**
	 *Configure the unfold mode button that is part of the main menu.
	 *@param id Button id( Only the main menu buttons should be used in this method).
	 *@param unfoldMode Unfold mode associated with the button id.
	 */
	protected void setUnfoldButtonOnClickHandler(int id,final int unfoldMode){
		ImageButton unfoldButton = (ImageButton) findViewById(id);
		unfoldButton.setTag(Integer.valueOf(unfoldMode));

		unfoldButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
			    mUnfoldMode = unfoldMode;
	            final AoExpanderView expView=getDisplayView();
			    // Unfold modes 3 and 5 force the down view and all others the back view. Either
			    // way the zoom goes back to 1.
			    if (mUnfoldMode == 3 ||
			        mUnfoldMode == 5) {
			        mMode = AoExpanderView.VIEWMODE_LENS_DOWN;
			    } else {
			        mMode = AoExpanderView.VIEWMODE_LENS_BACK;
			    }
			    //Tell the AoExpanderView to use a new render mode.
	            if(expView!=null){
	            	expView.aoZoomTo(1.f);
	            	expView.aoSetViewMode(mMode);
	            }
	            //Stop video and restart to apply the changes.
	        		startPlaying();
                hideLargePlayButton();
	            setButtonTintColors(R.id.LayoutVideoToolbarViewModes,mMode);
	            setButtonTintColors(R.id.LayoutVideoToolbarUnfoldModes,mUnfoldMode);

			}
		});
	}
	
	/**
	 *Colour code the buttons that are part of groupId. Buttons that the corrsponding tag field, matches the passed in viewmode
	 *are given a different colour from the colour of inactive buttons.
	 *@param groupId Id of the View Group to be examined.
	 *@param viewMode Passed in viewmode(UP,DOWN,etc)
	 */
	protected void setButtonTintColors(int groupId,int viewMode){

	          ViewGroup videoToolbar = (ViewGroup) findViewById(groupId);
	          //Scan through each button that is part of the parent videoToolbar.
	          for(int i=0;i<videoToolbar.getChildCount();i++){
	        		  View v=videoToolbar.getChildAt(i);
	        		  if(v instanceof ImageButton){
	        			  ImageButton modeButton=(ImageButton) v; 
	        			  //The tag field is assigned a viewmode when the button is initialised.
	        			  if(modeButton.getTag() instanceof Integer){
	        				  // The tag is unboxed to int for the comparison. Buttons without an
	        				  // Integer tag are left untouched.
	        				  if(viewMode==(Integer) (modeButton.getTag())){
	        				    //Give the button a different colour if the passed in viewMode matches the one store in the tag field.
	        					modeButton.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
	        				  }
	        				  else
	        				     modeButton.clearColorFilter();
	        			  }
	        		  }
	          }
	}
	
	@Override
	public void onDestroy(){
	  
	  stopPlaying(); //stop any video that is playing.
	  //stop the seekbar and button refresh loops.
	  mSeekHandler.removeCallbacksAndMessages(null);
	  mPlayHandler.removeCallbacksAndMessages(null);
	  
	  super.onDestroy();
	}
	

	private ImageButton mExportButton=null;
	private PlayableItem mExportItem=null;
	private int mSeq=0;
	
	/**
	 * Button, item and sequence are kept in fields because the permission callback reads them
	 * later. A second export before the result arrives replaces them.
	 */
	protected void doExport(ImageButton button,PlayableItem playableItem,int sequence){
	  final Animation animation = AnimationUtils.loadAnimation(this,R.anim.rotation);	 
	      button.startAnimation(animation);
	      mExportButton=button;
	      mExportItem=playableItem;
	      mSeq=sequence;
	      ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PERMISSION);
	}
	 /**
     *Handle permissions requests.
     */
	 @Override
	 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
         // Recording goes ahead whether or not audio is granted;
         // only mAllowAudioRecording changes.
         if(requestCode==REQUEST_AUDIO_PERMISSION){
             // If request is cancelled, the result arrays are empty.
        	         if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        		             mAllowAudioRecording=true;
             } else {
            	         mAllowAudioRecording=false;
             }
        	         afterScreenRecordRequestReady();
         }
		 if(requestCode==REQUEST_PERMISSION){
	         // If request is cancelled, the result arrays are empty.
	         if (grantResults.length > 0
	             && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	           
	           popupMessage(this,getResources().getString(R.string.export_started));
	           
	           // The copy runs off the UI thread. The result is reported back on the UI thread.
	           AsyncTask.execute(new Runnable() {
              public void run() {
                errorMessage=""; //each export reports its own result.
                try{
                  final String srcFilePath=mExportItem.path; 
                  final File sourceLocation= new File (srcFilePath);
                  File destDir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                  // The copy keeps the source file name in the public Movies folder. An existing
                  // file with that name is truncated and overwritten.
                  File destFile=new File(destDir,sourceLocation.getName());
                  Log.d("VIDEOPLAYERACTIVITY","Exporting to: "+destFile.getAbsolutePath());
                  destDir.mkdirs();
                  // Both streams are closed when the copy ends, also when it fails.
                  try (InputStream in = new FileInputStream(sourceLocation);
                       OutputStream out = new FileOutputStream(destFile)) {

                      // Copy the bits from input stream to output stream
                      byte[] buf = new byte[1024];
                      int len;
                      // read returns -1 at end of stream, which ends the copy. Each chunk is at most
                      // 1024 bytes, so a 1 MB file takes 1024 writes.
                      while ((len = in.read(buf)) > 0) {
                          out.write(buf, 0, len);
                      }
                  }
                  //Make the new file available to other apps.
	              final Intent scanFileIntent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(destFile));
	              sendBroadcast(scanFileIntent);
                }catch(Exception ex){
                    Log.d("Export",ex.getLocalizedMessage());
                    errorMessage=ex.getLocalizedMessage();
                }
                VideoPlayerActivity.this.runOnUiThread(new Runnable() {
                    public void run()
                    {
                       mExportButton.clearAnimation();
                       // An empty errorMessage means the copy succeeded; otherwise the stored
                       // exception message is shown.
                       if(errorMessage.isEmpty())
                         popupMessage(VideoPlayerActivity.this, getResources().getString(R.string.export_complete));
                       else
                         popupMessage(VideoPlayerActivity.this,errorMessage);
                       // Subclass hook, always called on the UI thread after the result popup.
                       exportFinished(mExportButton,mSeq);
                    }
                });
              }
	           });
		       } else {
	           popupMessage(this,getResources().getString(R.string.permission_denied));
	         }
	       }
	 }
	
	//subclass can override this method.
	protected void exportFinished(ImageButton exportButton,int seq){
	  
	}
	 
	//Export video or link to video.
	protected void handleExport(ImageButton exportButton){
	   doExport(exportButton,mPlayableItem,0);  
	}
	
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_player);
        

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);          
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null)
            actionBar.hide();

        // The navigation bar is hidden here. onWindowFocusChanged reapplies the immersive flags
        // each time focus returns, because the system clears them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar

        // The three toolbar groups that the parent activity shows and hides together.
        mToolbarIds=new int [] {R.id.LayoutVideoToolbarViewModes,R.id.LayoutVideoToolbarUnfoldModes,R.id.videoPlayerLayoutPrevNextHolder};

        
        //Get a handle to the sensor manager and a default sensor if we should use a sensor.
        if(useSensors()){
        	mSensorManager=(SensorManager)getSystemService(Activity.SENSOR_SERVICE);
            if(mSensorManager!=null)
        	    mSensor=mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        //Hide the video stats.
        ViewGroup statsViewGroup=(ViewGroup) findViewById(R.id.videoPlayerLayoutStatsHolder);
        statsViewGroup.setVisibility(View.INVISIBLE); 
        
        //Handle the setting for background colour.
        ViewGroup thrillPicHolderView = (ViewGroup) findViewById(R.id.LayoutHolder);
        thrillPicHolderView.setBackgroundColor(settings.getBackgroudColour());
        
        //Set the onclick handlers of the top mode selection buttons to allow the 
        //user to select one of the view modes(top,front, etc.).
        setModeButtonOnClickHandler(R.id.videoPlayerBtnViewModeFront,AoExpanderView.VIEWMODE_LENS_FRONT);
        setModeButtonOnClickHandler(R.id.videoPlayerBtnViewModeBack,AoExpanderView.VIEWMODE_LENS_BACK);
        setModeButtonOnClickHandler(R.id.videoPlayerBtnViewModeUp,AoExpanderView.VIEWMODE_LENS_UP);
        setModeButtonOnClickHandler(R.id.videoPlayerBtnViewModeDown,AoExpanderView.VIEWMODE_LENS_DOWN);

        // Unfold mode numbers match the checks elsewhere: 3 and 5 force the down view, and -1 means
        // not chosen yet.
        setUnfoldButtonOnClickHandler(R.id.videoPlayerBtnPanorama,4);
        setUnfoldButtonOnClickHandler(R.id.videoPlayerBtnSeg,1);

        //Configure unfold modes that are part of the main menu.
        setUnfoldButtonOnClickHandler(R.id.videoPlayerBtnQuad,6); 
        setUnfoldButtonOnClickHandler(R.id.videoPlayerBtnRing,2);
        setUnfoldButtonOnClickHandler(R.id.videoPlayerBtnFront,0);
        
        setUnfoldButtonOnClickHandler(R.id.videoPlayerBtnMagic,5);
        
        ImageButton vrviewerButton=(ImageButton) findViewById(R.id.videoPlayerBtnVRViewer);
        View spaceView=findViewById(R.id.videoPlayerBtnVRViewerSpace);
        // The VR viewer button and its spacer start hidden, even though a click handler is
        // attached.
        vrviewerButton.setVisibility(View.GONE);
        spaceView.setVisibility(View.GONE);
        //Open vrviewer activity.
        vrviewerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	//Pause the video if it is palying.
            	if(mMediaPlayer.isPlaying())
            		pause(); 
            	Intent intent = new Intent(VideoPlayerActivity.this, VRViewPlayerActivity.class);
            	//Give the VRViewer the current playableitem.
            	intent.putExtra("com.mellezo.samplecode.PLAYABLE_ITEM",mPlayableItem);
            	startActivity(intent);
            }
        });

        //Handles the play or pause button.
        ImageButton playOrPauseButton=(ImageButton) findViewById(R.id.videoPlayerPlayOrPause);
        playOrPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

               if(paused==true)
                  startPlaying();
               else
                  pause();
            }
        });
        
        ImageButton takeSnapshotButton = (ImageButton) findViewById(R.id.videoPlayerTakeSnaphot);
        takeSnapshotButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	    //Take snap shot or Screen record.
        	    //Take a snapshot of the video if Video is paused or stopped.
            	    if(mMediaPlayer==null || mMediaPlayer.isPlaying()==false){
	                AoExpanderView expView=getDisplayView(); 
	                if(expView!=null){
	                      expView.aoTakeScreenshot(); //request snast shot.
	                }
            	    }else{
            		    //The Video is playing thus take the screen recording.
            		    if(isScreenRecording){
            			    //Stop the recording but keep the video player running.
            			    isScreenRecording=false;
            			    stopRecordScreen(); 
            			    setButtonsWhileNotScreenRecording();
            		    }else{
            	            // The flag is set before the request because consent and permission
            	            // arrive asynchronously. The denial and failure paths clear it again.
            	            isScreenRecording=true; //indicate that we are screen recording.
            			    setButtonsWhileScreenRecording();
            			    requestRecordScreen();//start recording process.
            		    }
            	    }
            }
        });
        
        ImageButton exportButton=(ImageButton) findViewById(R.id.videoPlayerExport);
        exportButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              handleExport(exportButton);             
          }  
        });

        ImageButton deleteButton=(ImageButton) findViewById(R.id.videoPlayerDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            new AlertDialog.Builder(thrillPicActivity)
            .setTitle(getResources().getString(R.string.video_player_are_you_sure_title))
            .setMessage(getResources().getString(R.string.video_player_are_you_sure_message))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                  // Deletes both the media file and its thumbnail, then closes the player whether
                  // or not the files were removed.
                  if(mPlayableItem==null)
                    return;
                  File toDelete=new File(mPlayableItem.path);
                  toDelete.delete();
                  toDelete=new File(mPlayableItem.thumbPath);
                  toDelete.delete();
                  if(mPlayableItem.isVideoFile)
                    popupMessage(thrillPicActivity,getResources().getString(R.string.video_player_delete_success)); 
                  if(mPlayableItem.isVideoLink)
                    popupMessage(thrillPicActivity,getResources().getString(R.string.video_player_delete_link_success));
                  finish();
                }})
                   .setNegativeButton(android.R.string.no, null).show();
          }  
        });

        ImageButton prevButton = (ImageButton) findViewById(R.id.videoPlayerViewerPrev);
        prevButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_goleft,null));
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 // Replaces the current item, refreshes the arrow visibility and rebuilds playback
            	 // for the new item.
            	 mPlayableItem=getNextOrPrevItemFromList(true,false);
                 setPrevNextVisibility(R.id.videoPlayerLayoutPrevNextHolder,R.id.videoPlayerViewerPrev,R.id.videoPlayerViewerNext);
                 startPlaying();
             }
        });
        
        ImageButton nextButton = (ImageButton) findViewById(R.id.videoPlayerViewerNext);
        nextButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_goright,null));
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 mPlayableItem=getNextOrPrevItemFromList(false,true);
                 setPrevNextVisibility(R.id.videoPlayerLayoutPrevNextHolder,R.id.videoPlayerViewerPrev,R.id.videoPlayerViewerNext);
                 startPlaying();
             }
        });
        
        //Initialise the Ovelay view and image.
        if(settings.hasOverlay()){
           ImageButton overlayButton=(ImageButton) findViewById(R.id.playableListSupplierOverlay);
           overlayButton.setImageBitmap(settings.getOverlay(this));
           // For screen-recorded items the overlay is hidden but still receives its bitmap.
           if(mPlayableItem.isScreenRecording)
             overlayButton.setVisibility(View.INVISIBLE);
           overlayButton.setOnClickListener(new View.OnClickListener() {

             public void onClick(View view) {
             }
           });
        }
        
        if(useSeekBar())
        	setUpSeekbarHandlers();
        
        mSeekBarElapsedTime=(TextView) findViewById(R.id.videoProgressBarLabelLayoutElapsedTime);
        mSeekBarEndTime=(TextView) findViewById(R.id.videoProgressBarLabelLayoutEndTime);
        	
        // Set visibility of previous and next buttons.
    	setPrevNextVisibility(R.id.videoPlayerLayoutPrevNextHolder,R.id.videoPlayerViewerPrev,R.id.videoPlayerViewerNext);
        // Show the tool bars.
    	showToolbars(true);
        //Create and start playing the video.
        try{
            startPlaying();
        }catch(Exception ex){
            Log.e("VIDEOPLAYER360","Exception : "+ex.toString());
        }
    }
   
    protected void requestRecordScreen(){
		  mMediaProjectionManager=(MediaProjectionManager)getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		  shareScreen();
    }

	//Adjust the overlay when the configuration changes.
	@Override
	public void  onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  //Adjust the padding of the overlay view to take into account the existing of the show toolbar.
	  RelativeLayout overlayHolderView = (RelativeLayout) findViewById(R.id.videoPlayerLayoutOverlayHolder);
	  DisplayMetrics metrics = new DisplayMetrics();
       	  getWindowManager().getDefaultDisplay().getMetrics(metrics);
          int widthPixels = metrics.widthPixels;
	  if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
	    // In landscape the overlay is padded by a quarter of the width on the right; for example,
	    // 1920 px gives 480 px.
	    overlayHolderView.setPadding(overlayHolderView.getPaddingLeft(),overlayHolderView.getPaddingTop(),(int)(widthPixels/4.0),overlayHolderView.getPaddingBottom());
	  }else
            overlayHolderView.setPadding(overlayHolderView.getPaddingLeft(),overlayHolderView.getPaddingTop(),0,overlayHolderView.getPaddingBottom());
	}
	
	// subclass will override this.
	protected void afterScreenRecordRequestReady(){
	
		// mAllowAudioRecording must be set before this point, because initScreenRecorder reads it
		// to decide whether to add an audio track.
		mVirtualDisplay=createVirtualDisplay();	
		try{
			mMediaRecorder.start();
		}catch(Exception ex){
			ex.printStackTrace();
			mMediaRecorder=null;
		        isScreenRecording=false;
		}
	}
	
	// subclass will override this.
	protected void afterScreenRecordRequestNotReady(){
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
        super.onActivityResult(requestCode, resultCode, data);
        // Only the screen-capture consent result is handled here.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "Screen Cast Permission Denied",Toast.LENGTH_SHORT).show();
            stopRecordScreen();
            setButtonsWhileNotScreenRecording();
            afterScreenRecordRequestNotReady();
            return;
        }

        // The projection is kept, so later calls to shareScreen skip the consent dialog.
        mMediaProjection=mMediaProjectionManager.getMediaProjection(resultCode, data);
          // check if the user has already granted
          // the Manifest.permission.RECORD_AUDIO permission
          if(ActivityCompat.checkSelfPermission(this,
	                  Manifest.permission.RECORD_AUDIO
	                  ) !=
	               PackageManager.PERMISSION_GRANTED){
	        	     // Audio permission is requested, and the flow continues in
	        	     // onRequestPermissionsResult with REQUEST_AUDIO_PERMISSION.
	        	     mAllowAudioRecording=false;
	             // do not have permission to record audio
	             ActivityCompat.requestPermissions(this,
	           	    new String[]{Manifest.permission.RECORD_AUDIO},
	           	    REQUEST_AUDIO_PERMISSION);
          }
	     else{
	            // we already have permission to record audio.
		    mAllowAudioRecording=true;
		    afterScreenRecordRequestReady();
	     }
    }
	
	protected VirtualDisplay createVirtualDisplay(){
		
		// The recorder must be prepared before its surface is handed to the virtual display; there
		// is no display when it could not be set up.
		if(!initScreenRecorder())
			return null;
		
		DisplayMetrics metric=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenDensity=metric.densityDpi;
        int displayWidth=metric.widthPixels;
        int displayHeight=metric.heightPixels;
		
     // The virtual display matches the screen's size and density and mirrors onto the recorder's
     // surface.
     return mMediaProjection.createVirtualDisplay("VideoPlayerActivity",
     	 displayWidth, displayHeight, screenDensity,
     	 DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
     	 mMediaRecorder.getSurface(), null, null);
	}

	private void shareScreen() {
	        if (mMediaProjection == null) {
	          // The first recording asks the user for capture consent, and the flow continues in
	          // onActivityResult with REQUEST_CODE.
	          startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
	          return;
	        }
	        mVirtualDisplay=createVirtualDisplay();
	        if(mMediaRecorder!=null)
	            mMediaRecorder.start();
	    }
	
	/*
	 * Device hide the navigation bar or soft keys.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if (hasFocus && mHideNavigationBar) {
	        getWindow().getDecorView().setSystemUiVisibility(
	        	//Top bar is also hidden.
	                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	              | View.SYSTEM_UI_FLAG_FULLSCREEN
	              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	    }
	}
	
	protected boolean initScreenRecorder() {
		
		try{
            // Initialise the settings for screen recording.
		    DisplayMetrics metric=new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metric);
		    int displayWidth=metric.widthPixels;
		    int displayHeight=metric.heightPixels;

		    mMediaRecorder = new MediaRecorder();
		    mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		    // MediaRecorder requires sources before setOutputFormat, and encoders and the output
		    // file after it. The audio calls are skipped when audio is not allowed.
		    if(mAllowAudioRecording)
		    	mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		    //Use the name of the original recording but add the value of the seekbar and _SR to it.
		    String filename=getPathBaseName(new File(mPlayableItem.path))+"_"+String.valueOf(mSeekBar.getProgress())+"_SR.mp4";
		    mMediaRecorder.setOutputFile(filename);
		    mMediaRecorder.setVideoSize(displayWidth, displayHeight);
		    mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		    if(mAllowAudioRecording)
		    	mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		    mMediaRecorder.setVideoEncodingBitRate(512 * 1000);
		    mMediaRecorder.setVideoFrameRate(30);
		    mMediaRecorder.setVideoEncodingBitRate(3000000);
		    getWindowManager().getDefaultDisplay().getRotation();
		    mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener(){
		        public void onError(MediaRecorder mr, int what, int extra){
		        		System.out.println(what+"-------------------");
		        		System.out.println(extra+"------------------");
		        		 
		            }
		     });
		     mMediaRecorder.prepare();
		     
		     return true;
		    
		 }catch(Exception ex){
			 ex.printStackTrace();
			 // On any setup failure the recorder is dropped and the recording flag cleared.
			 mMediaRecorder=null;
			 isScreenRecording=false;
		 }
		 return false;
		 
	}
		
    protected void stopRecordScreen(){
	  try{
		  if(mMediaRecorder!=null){
			  // stop throws when nothing usable was recorded; the catch still drops the recorder.
			  mMediaRecorder.stop();
			  mMediaRecorder.reset();
			  mMediaRecorder.release();
			  mMediaRecorder=null;
		  }
	  }catch(Exception ex){
		  ex.printStackTrace();
		  mMediaRecorder=null;
	  }
	  // Cleared on every path, including failure.
	  isScreenRecording=false;
  }
	
	@Override
	protected void showToolbars(boolean show)
	{
		super.showToolbars(show);
        ViewGroup navBarView=(ViewGroup) findViewById(R.id.navBar);
		if(show)
		  navBarView.setVisibility(View.VISIBLE);
		else
		  navBarView.setVisibility(View.GONE);
	}
    
	/**
	 * Setup handlers to handle seekbar updates, and the seekbar itself.
	 */
    protected void setUpSeekbarHandlers(){
    	    mSeekBar=(SeekBar) findViewById(R.id.videoSeekBar);
    	    
    	    //Initialise the color of the SeekBar.
    	    mSeekBar.getProgressDrawable().setColorFilter(Color.RED,PorterDuff.Mode.MULTIPLY);
    	    //SeekBar should always have an associated SeekBarListener so that changes to the 
    	    //seekbar can be handled.
    	    mSeekBar.setOnSeekBarChangeListener(new seekBarListener());
    	    
    	    //start the players.
    	    mSeekHandler.postDelayed(runSeekBar,100);
    	    mPlayHandler.postDelayed(runPlay,100);
    }
    
    protected Boolean useSensors(){
         	return true;
    }
    
    protected Boolean useSeekBar(){
    	    return true;
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	//Listen to sensor changes.
    	if(mSensorManager!=null)
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	//Stop listening.
    	if(mSensorManager!=null)
            mSensorManager.unregisterListener(this);
    }

    
    protected class seekBarListener implements SeekBar.OnSeekBarChangeListener {
      
    	@Override
    	public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){  
    		   //Note:Changes the seekbar value programatically will trigger this method.
    		   //This listener does not do anything.
    	}
    	
    	@Override
    	public void onStartTrackingTouch(SeekBar seekBar){
           //Called when the user touches the seekbar to Start dragging.
    	}
    	
    	@Override
    	public void onStopTrackingTouch(SeekBar seekBar){
    		//Called when the user stops dragging.

        //Seek the player to the user's selection.
    		if(mMediaPlayer!=null)
    			mMediaPlayer.seekTo(seekBar.getProgress());
    	}
    }
    
    //Called every 100 ms to update the seekbar.
    protected Runnable runSeekBar=new Runnable(){

		public void run(){
			//Must fast forward seekbar if the video is not paused.
			if (mMediaPlayer!=null && mMediaPlayer.isPlaying()) {
				if(mSeekBar!=null){
					// Progress and max are both in milliseconds of the player's timeline.
					mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
					mSeekBar.setMax(mMediaPlayer.getDuration());
					mSeekBarElapsedTime.setText(getFormattedTime(mMediaPlayer.getCurrentPosition()));
			        mSeekBarEndTime.setText(getFormattedTime(mMediaPlayer.getDuration()));
			        // On first use the player starts muted in onPrepared; once it is past 100 ms
			        // it is paused and the volume restored, so the first frame is shown with no
			        // sound and the user starts playback from there.
			        if(mFirstUse)
			        	if(mMediaPlayer.getCurrentPosition()>100){
			        		mFirstUse=false;
			        		pause();
			        		mMediaPlayer.setVolume(1,1);
			        	}
				}
			}
			//reschedule the upodate of the seekbar to occur in 100 ms.
			mSeekHandler.postDelayed(this,100);
		}
	};
	
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	//Handles changes to the tilt of the tablet.
	@Override
	public final void onSensorChanged(SensorEvent event){
		float x,y;
		
		if(event.values.length>=3){
		 
		   x=event.values[0]; //accelerator along the x-axis.
		   y=event.values[1]; //accelerator along the y-axis.
		   float z=event.values[2]; //accelerator along the z-axis.
		   //Check if they have tilted the device.
		   if(y>2 || y<-2){
			   if(y>0)
				   x*=-1.0f; //Invert the shift.
			   // In unfold modes 3 and 5 only the horizontal shift follows the tilt.
			   if(mUnfoldMode==5 || mUnfoldMode==3)
			     y=0.f;
			   
			    AoExpanderView expanderView=getDisplayView(); 
	            if(expanderView!=null)
	            	expanderView.aoSetShiftViewPosition(x*1.f,y*1.f);
			}
		}
	}

    protected String getFormattedTime(int time){
        // Hours are dropped. For example, 3,725,000 ms gives 3725 % 3600 = 125 s, which is shown
        // as "02:05".
        int seconds=(time/1000)%3600;
        int mins=(seconds%3600)/60;
        seconds=seconds%60;
        return String.format("%02d:%02d", mins, seconds);
    }

    protected int getCurrentPosition(){
        if(mSeekBar!=null)
		  return mSeekBar.getProgress();
        else
          return 0;
    }
    
	protected void resetSeekBar(){
		if(mSeekBar!=null)
        mSeekBar.setProgress(0);
	}
	
	/***
	 * Put the ui into playng mode e.g hide the snapshot, delete and export buttons.
	 */
    protected void setButtonsWhilePlaying(){
        ImageButton snapShotButton=(ImageButton) findViewById(R.id.videoPlayerTakeSnaphot);
        snapShotButton.setVisibility(View.INVISIBLE);
        
        ImageButton deleteButton=(ImageButton) findViewById(R.id.videoPlayerDelete);
        deleteButton.setVisibility(View.INVISIBLE);
        ImageButton exportButton=(ImageButton) findViewById(R.id.videoPlayerExport);
        exportButton.setVisibility(View.INVISIBLE);
        
    }
    
	//Set button when we are screen recording.
	protected void setButtonsWhileScreenRecording(){
		//Make the snapshot button active by setting the button icon to the corresponding stop record button.
		ImageButton takeSnapShotButton=(ImageButton) findViewById(R.id.videoPlayerTakeSnaphot);  
        takeSnapShotButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_record_stop,null));
        //delete button not needed.
        ImageButton deleteButton=(ImageButton) findViewById(R.id.videoPlayerDelete);
        deleteButton.setVisibility(View.INVISIBLE);
        //Hide export button.
        ImageButton exportButton=(ImageButton) findViewById(R.id.videoPlayerExport);
        exportButton.setVisibility(View.INVISIBLE);
        ImageButton playOrPauseButton=(ImageButton) findViewById(R.id.videoPlayerPlayOrPause);
        playOrPauseButton.setVisibility(View.INVISIBLE);
        //Hide the seekbar.
        mSeekBar.setVisibility(View.INVISIBLE);
        mSeekBarElapsedTime.setVisibility(View.INVISIBLE);
        mSeekBarEndTime.setVisibility(View.INVISIBLE);
      
	}

	//Set button when we are not screen recording.
	protected void setButtonsWhileNotScreenRecording(){
		ImageButton snapShotButton=(ImageButton) findViewById(R.id.videoPlayerTakeSnaphot);
        ImageButton deleteButton=(ImageButton) findViewById(R.id.videoPlayerDelete);
        ImageButton exportButton=(ImageButton) findViewById(R.id.videoPlayerExport);
        ImageButton playOrPauseButton=(ImageButton) findViewById(R.id.videoPlayerPlayOrPause);
        playOrPauseButton.setVisibility(View.VISIBLE);
        if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
            playOrPauseButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_pause_small,null));
            snapShotButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_record_start,null));
            deleteButton.setVisibility(View.INVISIBLE);
            exportButton.setVisibility(View.INVISIBLE);
            if(Settings.isFranceVersion())
            	snapShotButton.setVisibility(View.INVISIBLE);
        }else{
            playOrPauseButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_play_small,null));
            snapShotButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_take_snaphot,null));
            snapShotButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.VISIBLE);
        }
        //Restore seekbar visibility to show.
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBarElapsedTime.setVisibility(View.VISIBLE);
        mSeekBarEndTime.setVisibility(View.VISIBLE);
        
	}

	/***
	 * Put the ui into paused mode e.g just show the play button.
	 */
  protected void setButtonsWhilePaused(){
      ImageButton playOrPauseButton=(ImageButton) findViewById(R.id.videoPlayerPlayOrPause);
      playOrPauseButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_play_small,null));

      ImageButton snapShotButton=(ImageButton) findViewById(R.id.videoPlayerTakeSnaphot);
      snapShotButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_take_snaphot,null));
      
      ImageButton deleteButton=(ImageButton) findViewById(R.id.videoPlayerDelete);
      deleteButton.setVisibility(View.VISIBLE);
      ImageButton exportButton=(ImageButton) findViewById(R.id.videoPlayerExport);
      exportButton.setVisibility(View.VISIBLE);
      
  }
  /***
   * Put the ui into stopped mode e.g just show the play button.
   */
	protected void setButtonsWhileStopped(){
        ImageButton playOrPauseButton=(ImageButton) findViewById(R.id.videoPlayerPlayOrPause);
        playOrPauseButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_play_small,null));
        
        ImageButton snapShotButton=(ImageButton) findViewById(R.id.videoPlayerTakeSnaphot);
        snapShotButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_take_snaphot,null));
        snapShotButton.setVisibility(View.INVISIBLE); //cannot take screen shot when media player finished
        ImageButton deleteButton=(ImageButton) findViewById(R.id.videoPlayerDelete);
        deleteButton.setVisibility(View.INVISIBLE);
        ImageButton exportButton=(ImageButton) findViewById(R.id.videoPlayerExport);
        exportButton.setVisibility(View.INVISIBLE);
        
	}
	
	//Runs every 100 ms to update the ui to reflect the state of the player.(playing or not)
	protected Runnable runPlay=new Runnable(){

		@Override
		public void run(){
			
           ImageButton playOrPauseButton=(ImageButton) findViewById(R.id.videoPlayerPlayOrPause);
		   ImageButton takeSnapShotButton=(ImageButton) findViewById(R.id.videoPlayerTakeSnaphot);
		   ImageButton deleteButton=(ImageButton) findViewById(R.id.videoPlayerDelete);
		   ImageButton exportButton=(ImageButton) findViewById(R.id.videoPlayerExport);

		   // The buttons are refreshed from the actual player state on every tick, so whatever the
		   // other button-setting methods chose is replaced within 100 ms.
		   if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
			    playOrPauseButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_pause_small,null));
	               //Swap the take snap shot and screen record button.
	               if(isScreenRecording)
	                   takeSnapShotButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_record_stop,null));
	               else
	                   takeSnapShotButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_record_start,null));
			    if(Settings.isFranceVersion())
			        takeSnapShotButton.setVisibility(View.INVISIBLE);
			    deleteButton.setVisibility(View.INVISIBLE);
			    exportButton.setVisibility(View.INVISIBLE);
               }else{
			    playOrPauseButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_play_small,null));
			    takeSnapShotButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_videocontrol_take_snaphot,null));
			    takeSnapShotButton.setVisibility(View.VISIBLE);
			    deleteButton.setVisibility(View.VISIBLE);
			    exportButton.setVisibility(View.VISIBLE);
               }
		   
		   //Must ensure that LayoutHolder is always the back of the screen, this keeps
		   //getting pushed to the front of the screen.
		   sendDisplayToBack(R.id.LayoutHolder); 
		   //Reschedule the call to this method.
		   mPlayHandler.postDelayed(this,100);
		}
	};

	//Forwards touches on the display view to the view and the pinch gesture detector.
	protected View.OnTouchListener onDisplayViewTouch=new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event){
			if(v instanceof AoExpanderView){
				AoExpanderView expanderView=(AoExpanderView) v;
				// ACTION_MASK strips the pointer index, so multi-touch down and up events compare
				// as plain actions.
				int action=event.getAction() & MotionEvent.ACTION_MASK;
				if(action==MotionEvent.ACTION_DOWN)
					Log.d("action","0");
				else if(action==MotionEvent.ACTION_UP)
					Log.d("action","1");
				else
					Log.d("action","not 0 or 1");
				expanderView.aoOnFingerTouch(event);
				if(mScaleGestureDetector!=null)
					mScaleGestureDetector.onTouchEvent(event);
				showToolbars(true);
				// Returning true consumes the event, so the rest of the gesture keeps arriving at
				// this listener.
				return true;
			}
			return false;
		}
	};
	
	protected void play(){
		hideLargePlayButton();
		//If the vide is paused, and the mediaplayer object is ready to play start playing.
        if(paused){
        	if(mMediaPlayer!=null){
        		mMediaPlayer.start();
        		paused=false; 
        		setButtonsWhilePlaying();
        	}
        }else{ //otherwise restart the player.
        	startPlaying();
        }
	}

	protected void hideLargePlayButton(){
		ImageButton playButton=getLargePlayButton();
		if(playButton!=null)
			playButton.setVisibility(View.INVISIBLE);
	}
	
    protected void showLargePlayButton(){
    	    ImageButton playButton=getLargePlayButton();
    	    if(playButton!=null)
    	        playButton.setVisibility(View.VISIBLE);
    }
    
	//Pause the video and show the play button which was covered when the video player started. 
	protected void pause(){
		// Has no effect unless the player is actually playing.
		if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
            paused=true;
            mMediaPlayer.pause();
            setButtonsWhilePaused();
            showLargePlayButton();
        }	
	}
	
	/**
	 * Order: recording stops first, then the display view is removed, then the player is released.
	 */
	protected void stopPlaying(){
		//Stop any screen recording first.
		if(isScreenRecording){
			stopRecordScreen();
			setButtonsWhileNotScreenRecording();
		}
		//Remove the aoexpanderview if there is one.
		destroyDisplayView(); 
		if(mMediaPlayer!=null){
            // stop is only valid while playing. release is called in every state.
            if(mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer=null;
        }
	}

	protected AoExpanderView getDisplayView(){
        ViewGroup thrillPicLayout = (ViewGroup) findViewById(R.id.LayoutHolder);
        for(int i=0;i<thrillPicLayout.getChildCount();i++){
            View v=thrillPicLayout.getChildAt(i);
            if(v instanceof AoExpanderView)
            	return (AoExpanderView) v;
        }
		return null;
	}
	
	protected ImageButton getLargePlayButton(){
        ViewGroup thrillPicLayout = (ViewGroup) findViewById(R.id.LayoutHolder);
        for(int i=0;i<thrillPicLayout.getChildCount();i++){
            View v=thrillPicLayout.getChildAt(i);
            if(v instanceof ImageButton){
            	Object tag=v.getTag();
            	if(tag!=null && tag instanceof LargeButtonTag )
            	    return (ImageButton) v;
            }
        }
		return null;
	}
	
	//Remove the displayview if it exists.
	protected void destroyDisplayView(){
        ViewGroup thrillPicLayout = (ViewGroup) findViewById(R.id.LayoutHolder);
        for(int i=0;i<thrillPicLayout.getChildCount();i++){
            View v=thrillPicLayout.getChildAt(i);
            if(v instanceof AoExpanderView)
            	thrillPicLayout.removeView(v);
        }
	}
	
	protected void createDisplayView(){
		
		LayoutInflater inflater=(LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_video_player, null);
		ViewGroup thrillPicLayout = (ViewGroup) findViewById(R.id.LayoutHolder);
        
		// -1 means not chosen yet. It becomes 1 for 360 items and 0 otherwise, and the chosen
		// value is kept across later restarts.
		if(mUnfoldMode==-1) //if the mode was not set: default values.
			if(mPlayableItem.is360) 
				//If we are playing a 360 video, use unfold mode 1 by default.
				mUnfoldMode=1; 
			else //otherwise use unfold mode 0.
				mUnfoldMode=0;
		
		// The unfold mode is fixed when the view is built. A later change to mUnfoldMode takes
		// effect only through a new view, which is why the unfold buttons call startPlaying.
		AoExpanderView expanderView=new AoExpanderView(this,this.mUnfoldMode,mExpanderViewCallback,false);
		MainViewerTag tag=new MainViewerTag();
		expanderView.setTag(tag);
				
		LinearLayout.LayoutParams layParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		
		//Unfold mode 12 uses the alternative input source type.
		if(mUnfoldMode==12)
			expanderView.aoSetInputSourceType(true);
		else
			expanderView.aoSetInputSourceType(false);

		//Allow the user to zoom the render view using the pinch gesture.
		expanderView.aoCanToScale(true);
		
		//Set the maximum scale factor when zooming.
		expanderView.aoSetMaxScale(6.f);
		//Set the zoom level used when the video is initially displayed.
		if(mUnfoldMode == 0) {
			expanderView.aoZoomTo(1.f);
		}
		else if(mUnfoldMode == 3 ||
	            mUnfoldMode == 5) {
		    expanderView.aoZoomTo(1.f);
		}
		else if (mUnfoldMode == 0) {
		    expanderView.aoZoomTo(1.5f);
		}
        else {
            expanderView.aoZoomTo(1.f);
        }
		
		// Items that are not 360 always start at zoom 1, whatever the unfold mode.
		if(!mPlayableItem.is360){
			expanderView.aoZoomTo(1.f); //Don't need to zoom if we are rendering a video but only have a 2d image to display.
		}

		expanderView.setLayoutParams(layParam);
		
		//Set the view mode to UP,or DOWN, etc. 
		expanderView.aoSetViewMode(mMode);
		
		//Setup the handler to handle events that occur in the surface view.
	    expanderView.setOnTouchListener(onDisplayViewTouch);

	    //Make the view mode button that is currently selected a different colour
	    //to the other buttons of the menu bar.
	    setButtonTintColors(R.id.LayoutVideoToolbarViewModes,mMode);
        
        //Handle pinch gestures to zoom the view.
        mScaleGestureDetector = new ScaleGestureDetector(this, new PlayerOnScaleGestureListener(expanderView));

        //Add the AoExpanderview to the parent layout.
        thrillPicLayout.addView(expanderView);
        
        //Create the large play button if the video has not been played yet.
        if(mFirstUse){
        	Resources r=getResources();
    	    // The large play button is a square one sixth of the screen width; for example, 1080
    	    // px wide gives 180 px.
    	    float width=r.getSystem().getDisplayMetrics().widthPixels/6;
    	    int visibleSubCanvasSize=(int)width;//The size of the canvas when using the no column layout.
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(visibleSubCanvasSize,visibleSubCanvasSize);
            buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        	ImageButton largePlayButton=new ImageButton(this);
        	largePlayButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        	largePlayButton.setImageResource(R.drawable.btn_videocontrol_play_large);
        	largePlayButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	largePlayButton.setLayoutParams(buttonParams);
        	// getLargePlayButton finds this button by its LargeButtonTag, so the tag must stay.
        	largePlayButton.setTag(new LargeButtonTag()); //Tag that will allow us to identify this button.
        	largePlayButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { 
                     startPlaying();
                }
            });
        	thrillPicLayout.addView(largePlayButton);
        }

	}
	
	protected void startPlaying(){

		//Stop any video that is currently playing.
		stopPlaying();
		mMediaPlayer=new MediaPlayer();
		
		//Remove the large play button when video player is ready to display the video.
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){		
			public void onPrepared(MediaPlayer mp){
				// Resumes near the seekbar position after a rebuild. With progress 5000 and
				// duration 60000 it seeks to 6000; with progress 59500 it seeks to 59500, because
				// 60500 would be past the end.
				if(getCurrentPosition()>0){
                    //Seek 1s ahead of the seekbar position when possible.
                    if(getCurrentPosition()+1000<mMediaPlayer.getDuration())
                        mMediaPlayer.seekTo(getCurrentPosition()+1000);
                    else
                        mMediaPlayer.seekTo(getCurrentPosition());
                }
                mMediaPlayer.start();
                paused=false;
			    hideLargePlayButton();
                // Muted only while mFirstUse is true; runSeekBar clears the flag, pauses and sets
                // the volume back to 1,1.
                if(mFirstUse)
                    mMediaPlayer.setVolume(0,0);
			 }
		});
		
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
	        @Override
	        public boolean onError(MediaPlayer mp, int what, int extra) 
	        {
	        	//Set the state of the buttons to reflect the video is stopped.
	        	setButtonsWhileStopped();
	        	stopPlaying();
	        	// Returning false makes MediaPlayer call the OnCompletionListener, which restarts
	        	// playback.
	        	return false; //Let the oncompletion listener do the rest.
	        }
	    });
		
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){		
			public void onCompletion(MediaPlayer mp){
				
				setButtonsWhileStopped();
				resetSeekBar();
				// Playback loops. Every completion rebuilds the player and the display view from
				// position 0, since the seekbar was just reset.
				startPlaying(); //replay the video.
			}
		});
		
		//Work out the uri of the video to play.
		Uri mediaUri=null;
		// A video link file holds the URL as text. A video file is played directly by its file
		// URI. If neither flag is set, mediaUri stays null.
		if(mPlayableItem.isVideoLink)
			mediaUri=Uri.parse(Utilities.getTextFromFile(mPlayableItem.path));
		if(mPlayableItem.isVideoFile){
			File videoFile=new File(mPlayableItem.path);
			mediaUri=Uri.fromFile(videoFile);
		}
		try{
		    // Failures are only logged. The player is still prepared and the view still created.
		    mMediaPlayer.setDataSource(this,mediaUri);
		}catch(Exception ex){
			Log.d("Media","Could not set datasource");
		}
		
		//Create the view that will display the video.
		createDisplayView();
		
		//Indicate which view mode should be highlighted to the user.
	    setButtonTintColors(R.id.LayoutVideoToolbarUnfoldModes,mUnfoldMode);
		
		//prepare the player for playing; onPrepared starts it.
		try{
		    mMediaPlayer.prepareAsync();
		}catch(Exception ex){
			Log.d("Media","Could not prepare");
		}

	}

    public native String stringFromJNI();
}
