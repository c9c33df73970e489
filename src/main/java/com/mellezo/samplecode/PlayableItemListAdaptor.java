/*
 * Builds each list row as a date header plus a wrapping flex layout of thumbnail buttons, one per
 * PlayableItem in that row's group, sized for three columns in portrait or four in landscape. Each
 * button carries its item as its tag, and a click reads the tag back to pick a video player
 * activity from the item's flags or to open the photo viewer. The flat item list sent with that
 * launch is built by getPlayableItems from every row. The row array given to the constructor is
 * kept, and both getView and getPlayableItems read it.
 */
package com.mellezo.samplecode;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

/**
 * adaptor for thumbnail list in PlayableListActivity
 * multiple thumbnails per row supported
 *
 */
public class PlayableItemListAdaptor extends ArrayAdapter<ArrayList<PlayableItem>>{
	
	private final Activity context;
	/**
	 * The same array passed to the superclass; a row position indexes it, and each element holds
	 * the items shown in that row.
	 */
	private final ArrayList<PlayableItem>[] list;

	/**
	 * override constructor with context, thumbnail list
	 * @param context
	 * @param originalPlayableListArray
	 */
	public PlayableItemListAdaptor(Activity context, ArrayList<PlayableItem>[] originalPlayableListArray) {
		super(context, R.layout.playable_list_item, originalPlayableListArray);
		this.context = context;
		this.list = originalPlayableListArray;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call and the passed-in view is never reused, so every
		// call rebuilds all thumbnails and click listeners for the row.
		View rowView= inflater.inflate(R.layout.playable_list_item, null, true);

		FlexboxLayout itemLayout = (FlexboxLayout) rowView.findViewById(R.id.playableItemLayout);
		ArrayList<PlayableItem> itemArray = this.list[position];
		
		for (int i=0; i<itemArray.size(); i++){
			Bitmap bitmap = null;
	    	try  {
	    		PlayableItem item = itemArray.get(i);
	    		Resources res = context.getResources();
	    		int pixelSpace = 12;
	    	    int maxColumns = 3;
	    	    
	    	    //determine number of columns to use based upon orientation
	    	    int maxWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	    	    // Thumbnail width is the screen width divided by the column count, minus 12 pixels
	    	    // of spacing; for example 1080 pixels in portrait gives 1080 / 3 = 360, then 348.
	    	    if(res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		    		maxColumns = 4;
		    		maxWidth = maxWidth / maxColumns;
		    	} else {
		    		maxColumns = 3;
		    		maxWidth = maxWidth / maxColumns;
		    	}
	    	    maxWidth = maxWidth - pixelSpace;
	    	    	    	    	    	    
	    	    // Only the first item fills the header, so the row header shows the date of the
	    	    // row's first item.
	    	    if (i == 0) {
	    	    	ImageButton playableItemHeaderDateIcon = (ImageButton) rowView.findViewById(R.id.playableItemHeaderDateIcon);
	    	    	TextView playableItemHeaderText = (TextView) rowView.findViewById(R.id.playableItemHeaderText);
	    	    	playableItemHeaderText.setText(item.getDateAsString());

	    	    	// The text colour and calendar icon come from settings only when the context
	    	    	// is a ThrillpicActivity; otherwise the layout's defaults stay.
	    	    	if (this.context instanceof ThrillpicActivity) {
	    	    		ThrillpicActivity activity = (ThrillpicActivity) this.context;
	    	    		playableItemHeaderText.setTextColor( activity.settings.getTextColour() );
	    	    		playableItemHeaderDateIcon.setImageResource(activity.settings.getCalendarIconResourceId());	    	    		
	    	    	}
	    	    }
	    	    
	    	    bitmap = BitmapFactory.decodeFile( item.thumbPath );
	    	    
	    	    // The ratio stays 1, giving a square button, when the thumbnail fails to decode or
	    	    // has zero width; a 1920 by 1080 thumbnail gives 0.5625, so height is (int)(0.5625
	    	    // * 348) = 195.
	    	    double widthHeightRatio = 1;
	    	    if (bitmap != null) {
		    	    if (bitmap.getWidth() > 0) {
		    	    	//the image ratio can now be set to the width
		    	    	widthHeightRatio = (Double.valueOf(bitmap.getHeight()) / Double.valueOf(bitmap.getWidth()));
		    	    }
	    	    }
	    	    
	    	    ImageButton imageButton = new ImageButton(context);
	    	    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.MATCH_PARENT);
	    	    params.setMargins(5, 5, 5, 5);
	    	    params.width = maxWidth;
	    	    params.height = (int) (widthHeightRatio * maxWidth);
	    	    imageButton.setLayoutParams(params);
	    	    // The item is stored on the button so the click listener reads it from the clicked
	    	    // view instead of the loop variable.
	    	    imageButton.setTag(item);
	    	    imageButton.setMinimumWidth(maxWidth);
	    	    imageButton.setMinimumHeight(maxWidth);
	    	    imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	    imageButton.setBackgroundColor(Color.TRANSPARENT);
	    	    imageButton.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View view) {
	    				if (view.getTag() != null) {
	    					if (view.getTag() instanceof PlayableItem) {
	    						PlayableItem item = (PlayableItem) view.getTag();
		    					// A disabled item opens nothing; in a ThrillpicActivity it shows a
		    					// wait message instead.
		    					if (item.isEnabled) {
		    						if ((item.isVideoFile) || (item.isVideoLink)) {
		    							// Videos only, gathered across all rows, so the player can
		    							// step through every video in the list.
		    							ArrayList<PlayableItem> playableList = getPlayableItems(false,true);
		    							Intent intent;
		    							// 360 items take priority; dual items with a second item
		    							// attached open the dual player with the list's view type,
		    							// other dual items the single VLC player; non-dual avi,
		    							// mts or mov files also use VLC, everything else the
		    							// non-360 player.
		    							if (item.is360) {
			    		    				intent = new Intent(PlayableItemListAdaptor.this.context, VideoPlayerActivity.class); //360	
			    		    			} else {
			    		    				if (item.useDualPlayer) {
			    		    					if (item.isDualFirstItem()) {
			    		    						intent = new Intent(PlayableItemListAdaptor.this.context, VideoDualVLCPlayerActivity.class); //dual VLC
			    		    						if (getContext() instanceof PlayableListActivity) {
			    		    							PlayableListActivity activity = (PlayableListActivity) getContext();
			    		    							intent.putExtra("com.mellezo.samplecode.PLAYABLE_VIEW_TYPE", activity.viewType);
			    		    						}
			    		    						
			    		    					} else {
			    		    						intent = new Intent(PlayableItemListAdaptor.this.context, VideoVLCPlayerActivity.class); //non 360
			    		    					}
			    		    				} else {
			    		    					if ((item.isAvi) || (item.isMts) || (item.isMov) ) {
			    		    						intent = new Intent(PlayableItemListAdaptor.this.context, VideoVLCPlayerActivity.class); //non 360
			    		    					} else {
			    		    						intent = new Intent(PlayableItemListAdaptor.this.context, VideoNon360PlayerActivity.class); //non 360
			    		    					}			    		    					
			    		    				}
			    		    			}
		    		    				intent.putExtra("com.mellezo.samplecode.PLAYABLE_ITEM", item);
		    		    				intent.putExtra("com.mellezo.samplecode.PLAYABLE_LIST", playableList);
		    		    				context.startActivity(intent);
		    						}
		    						// This check is separate from the video check, so an item
		    						// flagged as both video and photo starts both activities.
		    						if (item.isPhoto) {
		    							ArrayList<PlayableItem> photoList = getPlayableItems(true,false);
		    							Intent intent = new Intent(PlayableItemListAdaptor.this.context, PhotoViewerActivity.class);
		    		    				intent.putExtra("com.mellezo.samplecode.PLAYABLE_ITEM", item);
		    		    				intent.putExtra("com.mellezo.samplecode.PLAYABLE_LIST", photoList);
		    		    				// The request code identifies the photo viewer's result to
		    		    				// the activity.
		    		    				context.startActivityForResult(intent, Settings.PHOTO_ACTIVITY);
		    						}	    								    						
		    					} else {
		    						if (context instanceof ThrillpicActivity) {
		    							ThrillpicActivity activity = (ThrillpicActivity) context;
		    							String message = activity.getResources().getString(R.string.download_wait_for_end);
		    				    		activity.popupMessage(activity, message);
		    						}
		    					}
	    					}	    					
	    				}	    	
	    			}
	    	    });
	    	    
	    	    // A button is added only when the thumbnail decoded; an item whose thumbnail fails
	    	    // to load leaves no button in the row, and video and animation-start items get a
	    	    // play overlay.
	    	    if (bitmap != null) {
	    	    	imageButton.setBackground(new BitmapDrawable(context.getResources(), bitmap));
	    	    	
	    	    	itemLayout.addView(imageButton, params);
	    	    	if ((item.isVideoFile) || (item.isVideoLink) || (item.isFirstInAnimationSequence)) {
	    	    		imageButton.setImageResource(R.drawable.btn_goplay);
	    	    	}
	    	    }
	    	    
	    	} catch (Exception e) {
	    		  // An exception for one item is logged and the loop moves on, so the row still
	    		  // shows the other thumbnails.
	    		  e.printStackTrace();
	    		  Log.e("Bitmap Exception", "Exception:"+e);
	    	} 		
		}		
		return rowView;
	}
	
	/**
	 * get array list of playable objects for enlarged photo viewer and video player
	 * @param getPhotos - include photos in returned list
	 * @param getVideos - include videos in returned list
	 * @return list of playable items
	 */
	protected ArrayList<PlayableItem> getPlayableItems(boolean getPhotos, boolean getVideos) {
		// Rows are walked in array order and items within each row in order, so the returned list
		// keeps the on-screen order.
		ArrayList<PlayableItem> playables = new ArrayList<PlayableItem>();  
		for (int i=0; i<this.list.length; i++) {
			ArrayList<PlayableItem> playableArray = this.list[i];
			for (int j=0; j<playableArray.size(); j++) {
				PlayableItem item = playableArray.get(j);
				if (item.isPhoto) {
					if (getPhotos) {
						playables.add(item);
					}
				}
				// Not an else branch: with both flags requested, an item marked both photo and
				// video is added twice.
				if ((item.isVideoFile) || (item.isVideoLink)) {
					if (getVideos) {
						playables.add(item);
					}					
				}
			}
		}
		return playables;
	}

}
