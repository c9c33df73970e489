package com.mellezo.samplecode;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Base class for a playable item
 *
 */
public class PlayableItem implements Serializable, Comparable<PlayableItem> {	
	/**
	 * Shared by all items; getDateAsString formats with it, giving a day-level label such as "05
	 * Mar 2024".
	 */
	static SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
	String path = "";
	String thumbPath = "";
	String originalFileName = "";
	Boolean isVideoFile = false;
	Boolean isVideoLink = false;
	Boolean isPhoto = false;
	Boolean isPhotoGif = false;
	Boolean isValid = false;
	Boolean isEnabled = true;
	Boolean is360 = false;
	Boolean isAvi = false;
	Boolean isMts = false;
	Boolean isMov = false;
	Boolean useDualPlayer = false;
	Boolean usedSecondItem = false;
	Boolean isScreenRecording = false;
	PlayableItem dualSecondItem = null;
	Boolean isFirstInAnimationSequence = false;
	Boolean isInAnimationSequence = false;
	Boolean markedForDeletion = false;
	int animationIndex = 0;
	ArrayList<PlayableItem> playableSequenceItems = new ArrayList<PlayableItem>();
	AnimatedSequenceItem animatedSequenceItem = new AnimatedSequenceItem();
	Date date = new Date();

	/**
	 * Initialise a playable item with required values;
	 * a null date leaves the item invalid with default values
	 * @param originalFileName
	 * @param path
	 * @param thumbPath
	 * @param isVideoFile
	 * @param isVideoLink
	 * @param isPhoto
	 * @param date
	 * @param is360
	 * @param isAvi
	 * @param isMts
	 * @param isMov
	 * @param useDualPlayer
	 * @param isInAnimationSequence
	 * @param animatedSequenceItem
	 * @param isScreenRecording
	 */
	public PlayableItem( String originalFileName,
			String path, 
			String thumbPath,
			boolean isVideoFile,
			boolean isVideoLink, 
			boolean isPhoto,
			Date date,
			Boolean is360,
			Boolean isAvi,
			Boolean isMts,
			Boolean isMov,
			Boolean useDualPlayer,
			Boolean isInAnimationSequence,
			AnimatedSequenceItem animatedSequenceItem,
			Boolean isScreenRecording) {
		// A null date leaves every field at its default: isValid false, empty paths, and the
		// item's own new Date().
		if (date == null) return;
		this.originalFileName = originalFileName;
		this.path = path;
		this.thumbPath = thumbPath;
		
		this.date = date;
		// Only items built with a non-null date become valid.
		this.isValid = true;
		this.isVideoFile = isVideoFile;
		this.isVideoLink = isVideoLink;
		this.isPhoto = isPhoto;
		this.is360  = is360;
		this.isAvi  = isAvi;
		this.isMts  = isMts;
		this.isMov  = isMov;
		this.isScreenRecording  = isScreenRecording;
		
		this.dualSecondItem = null;
		this.useDualPlayer = useDualPlayer;
		this.isInAnimationSequence = isInAnimationSequence;
		// A null argument replaces the default AnimatedSequenceItem with null.
		this.animatedSequenceItem = animatedSequenceItem;
		
	}
	
	/**
	 * the date of the playable as a string
	 * @return
	 */
	public String getDateAsString() {
		return (df.format( this.date ));
	}
	
	/**
	 * override compareTo to sort playableitems
	 */
	@Override
	public int compareTo(PlayableItem compPlayable) {
		// Compares calendar day only, so two items on the same day but at different times still
		// take the animation check.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		if (sdf.format(date).equals(sdf.format(compPlayable.date))) {
			//same day, check for animations having precedence
			if ((this.isInAnimationSequence) && (this.isFirstInAnimationSequence)) {
				// On the same day, the first item of an animation sequence sorts ahead of any item
				// that is not a first, whichever side it is on.
				if ((!compPlayable.isFirstInAnimationSequence)) {
					return -1;
				}
			}
			if ((compPlayable.isInAnimationSequence) && (compPlayable.isFirstInAnimationSequence) && (!this.isFirstInAnimationSequence)) {
				return 1;
			}
		}
	 	// In every other case, order is by full date and time.
	 	return this.date.compareTo(compPlayable.date);
	}
	
	/**
	 * get dual file name from the path, without the dual type character and any date prefix
	 * @return
	 */
	public String getDualFileName() {
		// Non-dual items always give "", so isSameDualFileName can only match when both items are
		// dual.
		if (!this.useDualPlayer) return "";
		String fileName = new File(path).getName(); 
		int dotPos = fileName.lastIndexOf(".");
		// Needs at least two characters before the extension, because the character just before
		// the dot is the dual type character.
		if (dotPos > 1) {
			// Drops the extension and the dual type character.
			String reducedFilename = fileName.substring(0, dotPos-1);
			if (reducedFilename.length() > 2) {
			    // Only names starting with "f" or "F" have a numeric date prefix removed.
			    if (reducedFilename.substring(0, 1).toLowerCase().equals("f")) {
			    	//strip off the prefix date if present
			    	int firstUnderlinePos = reducedFilename.indexOf("_");
			    	//ensure we have some chars between underscore and the f, and after the underscore
			    	if ((firstUnderlinePos > 1) && (firstUnderlinePos < reducedFilename.length()-1)) {
			    		String preUnderlineString = reducedFilename.substring(1,firstUnderlinePos);
			    		//check it contains all numbers
			    		if (preUnderlineString.matches("[0-9]+")) {
			    			//we have a valid prefixed dual filename, so chop off the prefix date
			    			int afterFirstUnderlinePos = firstUnderlinePos + 1;  //step over underline
			    			reducedFilename = reducedFilename.substring(afterFirstUnderlinePos, reducedFilename.length()-1);
			    		}
			    	}
			    }
			}
			
			return reducedFilename;
		} else {
			return "";
		}
	}
	
	/**
	 * get the current animation image path, stepping to the next image when playing
	 * @param isPlayingAnimation
	 * @return
	 */
	public String animationImagePath(Boolean isPlayingAnimation) {
		// The index advances before it is read, so the first playing call shows sequence entry 1,
		// not 0.
		if (isPlayingAnimation) {
			animationIndex++;
		}
		
		// Wraps past the end; with an empty sequence, size()-1 is -1, so the index is reset to 0.
		if (animationIndex > playableSequenceItems.size()-1) {
			//loop animation
			animationIndex = 0;
		}
		
		if (playableSequenceItems.size() == 0) {
			return this.path;
		} else {
			PlayableItem item = playableSequenceItems.get(animationIndex);
			// Playing frames use the thumbnail, while a paused frame uses the full image path.
			if (isPlayingAnimation) {
				return item.thumbPath;
			} else {
				return item.path;
			}
		}
	}

	/**
	 * mark a playable and all playables in animated sequences for deletion
	 */
	public void markForDeletion() {
		for (int i=0; i<playableSequenceItems.size(); i++) {
			PlayableItem item = playableSequenceItems.get(i);
			// The item itself may appear in its own sequence; it is handled after the loop.
			if (this == item) {
				//do nothing as this handled further down
			} else {
				item.markedForDeletion = true;
			}
		}
		this.markedForDeletion = true;
		// Only this item's dual partner is marked; the dual partners of sequence items are not.
		if (this.dualSecondItem != null) {
			this.dualSecondItem.markedForDeletion = true;
		}
	}
    
	/**
	 * get deletion file list for this playable item
	 * @return
	 */
	public ArrayList<String> getDeletionFileList() {
		// The partner file paths are not added; only sequence items and this item are included.
		ArrayList<String> fileList = new ArrayList<String>();
		for (int i=0; i<playableSequenceItems.size(); i++) {
			PlayableItem item = playableSequenceItems.get(i);
			if (this == item) {
				//do nothing as this handled further down
			} else {
				if (item.markedForDeletion) {
					// The contains checks keep the same path out of the list twice.
					if (!fileList.contains(item.path)) {
						fileList.add(item.path);
					}
					if (!fileList.contains(item.thumbPath)) {
						fileList.add(item.thumbPath);
					}
				}
			}
		}
		if (this.markedForDeletion) {
			if (!fileList.contains(this.path)) {
				fileList.add(this.path);
			}
			if (!fileList.contains(this.thumbPath)) {
				fileList.add(this.thumbPath);
			}					
		}
		return fileList;		
	}
	
	/**
	 * get file name from path for export purpose
	 * @return
	 */
	public String fileNameForExport() {
		String fileName = new File(this.path).getName();
		// The first frame of an animation is exported under its own base name with an .mp4
		// extension.
		if (isFirstInAnimationSequence) {
			String fileNameWithoutType = Utilities.removeFileExt(fileName);
			fileName = fileNameWithoutType + ".mp4"; 
		}
		return fileName;
	}
	
	/**
	 * do dual file names match, with time parts close to each other
	 * @param otherItem
	 * @return
	*/
	public Boolean isSameDualFileName(PlayableItem otherItem) {
		if (!this.useDualPlayer) return false;
		String thisFileName = this.getDualFileName();
		String otherFileName = otherItem.getDualFileName(); 
		// Names of exactly 7 characters must match exactly; any other name falls through to the
		// date/time check.
		if (thisFileName.length() == 7) {
			if (thisFileName.equals(otherFileName)) {
				return true;
			}
		}
		//check matching dates
		if (thisFileName.length() < 16) return false;
		if (otherFileName.length() < 16) return false;
		// Characters 0 to 8 form the date part, character 9 is skipped, and characters 10 to 15
		// form the time part.
		String thisDatePart = thisFileName.substring(0, 9);
		String otherDatePart = otherFileName.substring(0, 9);
		if (!thisDatePart.equals(otherDatePart)) return false;
		//check time part
		String thisTimePart = thisFileName.substring(10, 16);
		String otherTimePart = otherFileName.substring(10, 16);
		if (!thisTimePart.matches("[0-9]+")) return false;
		if (!otherTimePart.matches("[0-9]+")) return false;
		Integer thisTimeVal = Integer.parseInt(thisTimePart);
		Integer otherTimeVal = Integer.parseInt(otherTimePart);
		Integer timeDiff = Math.abs(thisTimeVal - otherTimeVal);
		// The two times are compared as plain numbers, so "120004" and "120009" match, with a
		// difference of 5.
		if (timeDiff < 6) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * get dual file type character from end of file name
	 * @return
	 */
	protected String getDualFileChar() {
		if (!this.useDualPlayer) return "";
		String fileName = new File(path).getName(); 
		int dotPos = fileName.lastIndexOf(".");
		// Returns the last character before the extension in lower case, for example "clipA.mp4"
		// gives "a".
		if (dotPos > 0) {
			String reducedFilename = fileName.substring(0, dotPos);
			if (reducedFilename.length() > 1) {
				return reducedFilename.substring(reducedFilename.length()-1, reducedFilename.length()).toLowerCase();
			} else {
				return "";
			}
		} else {
			return "";
		}
	}
	
	/**
	 * is this a dual 'A' file?
	 * @return
	 */
	public Boolean isDualFirstFile() {
		if (!this.useDualPlayer) return false;
		
		if (this.getDualFileChar().equals("a")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * is this a dual 'B' file?
	 * @return
	 */
	public Boolean isDualSecondFile() {
		if (!this.useDualPlayer) return false;
		
		if (this.getDualFileChar().equals("b")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * is this the first dual item?
	 * @return
	 */
	public Boolean isDualFirstItem() {
		if (!this.useDualPlayer) return false;
		
		// The first item is chosen by having a partner attached, not by its "a" or "b" file
		// character.
		if (this.dualSecondItem != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * is this item the second part of a dual item?
	 * @return
	 */
	public Boolean isDualSecondItem() {
		if (!this.useDualPlayer) return false;
		
		// Any dual item without an attached partner counts as a second item.
		if (this.dualSecondItem == null) {
			return true;
		} else {
			return false;
		}
	}	
	
}
