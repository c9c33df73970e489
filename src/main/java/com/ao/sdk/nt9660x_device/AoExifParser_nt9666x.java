/*
 * Reads camera metadata from a JPEG-style thumbnail file or, as a fallback, from the atom tree of
 * a video file, and fills one shared cAoExifInfo object. ExifParse either downloads the thumbnail
 * over HTTP to a fixed temporary file through a background task and then parses that copy, or
 * parses a local path directly. ExifParseAll opens the file into the mFileHandler field, detects
 * the byte order, follows IFD0 to the EXIF IFD and then into the maker note, and decodes the
 * maker-note tags it knows. The private readers GetValueAtOffsetField and Get2ByteValue(int)
 * depend on that open handle and the endianness flag, so they only work during a parse. When the
 * model-name count is out of range, the file goes to VideoParser2GetExifInfo, which walks
 * big-endian atoms with its own handle.
 */
package com.ao.sdk.nt9660x_device;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ao.sdk.cAoExifInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;


/**
 * Fields carry state between calls: values from an earlier parse stay in both the fields and
 * mAoExifInfo until a later file supplies the same tag.
 */
class AoExifParser_nt9666x {

	private static String LOG_TAG = "[CommonApp]"+AoExifParser_nt9666x.class.getSimpleName();
	/**
	 * Always equals this class's simple name, so in DownloadThm neither named-parser branch
	 * matches and the query-string branch is the one taken.
	 */
	private final String WhichParser = AoExifParser_nt9666x.class.getSimpleName();

	/**
	 * Opened by ExifParseAll and read by GetValueAtOffsetField, Get2ByteValue(int) and
	 * GetVideoTimeFromThm; those helpers must only run while it is open.
	 */
	private RandomAccessFile mFileHandler;
	/**
	 * Holds the file length minus one, the last valid byte index; Get2ByteValue(int) bounds-checks
	 * against it and GetVideoTimeFromThm adds the one back.
	 */
	private long mFileSize;

	//For HTTP Download
	private final int HTTP_DOWNLOAD_FAIL = 0;
	private final int HTTP_DOWNLOAD_SUCCESS = 1;
	private final int HTTP_MSG_DOWNLOAD = 10;
	private final int HTTP_MSG_PARSE_THM = 11;
	private final String TempDir = Environment.getExternalStorageDirectory().toString() + "/Media";
	/**
	 * Each successful download overwrites this one file, and the HTTP path of ExifParse always
	 * parses this file.
	 */
	private final String TempFile = TempDir + "/test.thm";
	private Handler mHandler;

	/**
	 * Gets six values appended per G-sensor tag; nothing here clears it, so repeated parses on one
	 * instance accumulate entries.
	 */
	private ArrayList<Integer> GSensorData = new ArrayList<>();
	private String mModelName;
	/**
	 * Set from the TIFF byte-order mark in ExifParseAll; the maker-note readers use it, while the
	 * video path always reads big-endian.
	 */
	private boolean bLittleEndian = true;
	/**
	 * Holds the IFD0 start (byte 20) during the first pass, then the maker-note start; maker-note
	 * data offsets are added to it.
	 */
	private int mAofTiffHeaderAddr;
	/**
	 * Offset of the 4-byte value/offset field inside a 12-byte IFD entry (tag 2, type 2, count 4,
	 * value 4); ExifParseAll also uses it as 8 + 4 = 12 to reach the byte-order mark.
	 */
	private final int Tag_Offset_Field_Pos = 8;

	/**
	 * Standard EXIF tag numbers for the camera model in IFD0, the EXIF IFD pointer, and the maker
	 * note inside the EXIF IFD.
	 */
	private final int TAG_MODEL_NAME = 0x0110;
	private final int TAG_EXIF_IFD = 0x8769;
	private final int TAG_MAKER_NOTE = 0x927C;
	/**
	 * The tags from here on are looked up only inside the maker note.
	 */
	private final int TAG_DISPLAY_MODE = 0x030C;
	private final int TAG_G_SENSOR = 0x030D;
	private final int TAG_CAMERA_MODE = 0x030F;
	private final int TAG_VR_MODE = 0x0310;
	private final int TAG_PITCH_LENSB =	0x0311;
	private final int TAG_YAW_LENSB = 0x0312;
	private final int TAG_ROLL_LENSB = 0x0313;
	private final int TAG_XOFFSET_LENSB	= 0x0314;
	private final int TAG_YOFFSET_LENSB	= 0x0315;
	private final int TAG_RADIUS_LENSB = 0x0316;
	private final int TAG_FILE_TYPE = 0x0503;
	private final int TAG_VIDEO_DURAION = 0x0504;
	private final int TAG_EIS_DEPRESSION = 0x0505;
	private final int TAG_EIS_MARGIN = 0x0506;

	public final int FILE_TYPE_JPG = 0;
	public final int FILE_TYPE_VIDEO = 1;

	public static final int RENDER_UNFOLD_MODE_INIT    = -1;
	public static final int RENDER_UNFOLD_MODE_FRONT		= 0;
	public static final int RENDER_UNFOLD_MODE_SEGMENT	    = 1;
	public static final int RENDER_UNFOLD_MODE_RING		= 2;
	public static final int RENDER_UNFOLD_MODE_DOME		    = 3;
	public static final int RENDER_UNFOLD_MODE_PANORAMA	= 6;
	public static final int RENDER_UNFOLD_MODE_INDOME	    = 9;

	private int	mUnfoldMode = RENDER_UNFOLD_MODE_FRONT;
	private int	mFileType = FILE_TYPE_JPG;
	private int	mVideoTime = 0;

	private int mCalibration_Offset = 0;
	private int mCalibrationDataAddr = 0;
	private int mCameraMode = 0;
	private int mVRMode = 0;
	private float mPitchOfLensB = 0f;
	/**
	 * Shared denominator: set by the pitch tag or ptch atom and reused to scale yaw, roll, centre
	 * and radius, so those results depend on pitch having been read first; while it is still 0f,
	 * float division by it gives infinity or NaN.
	 */
	private float mPitchOfLensB_deno = 0f;
	private float mYawOfLensB = 0f;
	private float mRollOfLensB = 0f;
	private float mXOffsetOfLensB = 0f;
	private float mYOffsetOfLensB = 0f;
	private float mRadiusOfLensB = 0f;
	private int	mGPSTag = 0;
	private int mGSensor_Offset = 0;
	private int mGSensorDataAddr = 0;
	/**
	 * -1 stays as the marker that the tag was not found in any parse.
	 */
	private int mEIS_Depression = -1;
	private int mEIS_Margin = -1;

	/**
	 * Single result object returned by every parse that gets far enough; its fields are only
	 * overwritten for tags present in the current file.
	 */
	cAoExifInfo mAoExifInfo = null;

	/**
	 * http asyntask class
	 */
	public class AsyncHttpTask extends AsyncTask<String, Integer, Boolean> {

		AsyncHttpTask() {}

		@Override
		protected void onProgressUpdate(Integer... values) {}

		protected void onPostExecute() {}

		@Override
		protected Boolean doInBackground(String... strings) {
			Log.i(LOG_TAG, "doInBackground call DownloadThm()");
			// Only the first argument is used as the URL.
			return DownloadThm(strings[0]);
		}
	}

	/**
	 * Creates the result holder and the main-looper handler once per instance.
	 */
	public AoExifParser_nt9666x() {
		mAoExifInfo = new cAoExifInfo();
		CreateInternalHandler();
	}

	/**
	 * Returns mAoExifInfo whether or not the download or parse succeeded; ExifParseAll's null
	 * returns are not passed on to the caller.
	 */
	public cAoExifInfo ExifParse( String file_path ) {
		boolean callBack = false;
			
		// Any path containing "http:" is treated as remote; "https:" URLs do not contain it and go
		// to the local branch.
		if( file_path.contains("http:") ){		//From http
			AsyncHttpTask asyncHttpTask = new AsyncHttpTask();
			try {
				Log.i(LOG_TAG, "call execute url");
				// get() blocks this thread until the background download returns; an interruption
				// or execution failure leaves callBack false.
				callBack = asyncHttpTask.execute(file_path).get();
				Log.i(LOG_TAG, "call execute url result:"+callBack );
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			if(callBack) {
				Log.i(LOG_TAG, "call ExifParseAll() file:"+TempFile );
				// Parses the downloaded copy, not the URL.
				ExifParseAll(TempFile);
			}
			else {
				Log.i(LOG_TAG, "download thm for ExifParse fail ! file:"+TempFile );
			}
		}
		else{						//From local files
			ExifParseAll( file_path );
		}
		return mAoExifInfo;
	}
			
	/**
	 * Parse all common EXIF data
	 */
	public cAoExifInfo ExifParseAll( String file_path ){
		byte[] mGetStr1 = new byte[4];
		byte[] mGetStr2 = new byte[8];
		File file = null;
		int mEXIF_IFD = 0;
		int mMaker_not_level0_value = 0;
		
		//For AO EXIF
		int mIfdEntrySize = 12;		//One IFD = 12bytes (2, 2, 4, 4.)
		int mIFD0_Count = 0;
		int mEXIF_Pos = mAofTiffHeaderAddr;
		int mEXIF_Count = 0;
		
		/* Get file size */		
		file = new File( file_path );
		try {
			// The handle is stored in the field so the helper readers below can use it.
			mFileHandler = new RandomAccessFile(file, "r");
			try {
				// With mFileSize = length - 1, a zero- or one-byte file gives -1 or 0 and the
				// method returns null.
				mFileSize = mFileHandler.length()-1;
				if( mFileSize <= 0 ) {
					mFileHandler.close();
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file returns null without touching mAoExifInfo.
			return null;
		}
				
		//Get Little or Big Endian		
		try {
			// Seeks to byte 12, where the TIFF header sits when the EXIF APP1 segment directly
			// follows the JPEG start marker, to read its two-byte order mark.
			mFileHandler.seek(Tag_Offset_Field_Pos+4);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mFileHandler.read(mGetStr2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each read fetches 8 bytes into a fresh buffer and keeps only the first 4.
		System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
		// Built as b1*256 + b0; "II" and "MM" give the same value either way, e.g. 0x4D,0x4D →
		// 0x4D4D. Any other value falls back to little-endian.
		int byteOrder = ( mGetStr1[1] << 8 )+ mGetStr1[0];
		
		if( byteOrder == 0x4D4D ){
			bLittleEndian = false;
		}else if( byteOrder == 0x4949 ){
			bLittleEndian = true;
		}else{
			bLittleEndian = true;	//default as little endian
		}
		
		//for AO EXIF

		mAofTiffHeaderAddr = 0+4+16;
		mIFD0_Count = Get2ByteValue(mAofTiffHeaderAddr);
		mEXIF_Pos = mAofTiffHeaderAddr + 2;
		// Scans IFD0 entries 12 bytes apart; an out-of-range count read returns 0 and the loop is
		// skipped.
		for(int i=0;i<mIFD0_Count;i++){
			mEXIF_IFD = Get2ByteValue(mEXIF_Pos);
			if(mEXIF_IFD == TAG_EXIF_IFD ){
				mEXIF_Pos += Tag_Offset_Field_Pos;
				// Reads the TIFF-relative EXIF IFD offset from the entry's value field.
				mMaker_not_level0_value=GetValueAtOffsetField(mEXIF_Pos);
			}else if(mEXIF_IFD == TAG_MODEL_NAME){
				int mModelPos = mEXIF_Pos + 4;
				// Reads the entry's 4-byte count field, which is then used as the model name
				// length.
				int type=GetValueAtOffsetField(mModelPos);
				// A count outside 1..200 makes the file be treated as a video: its atoms are
				// parsed instead and the method closes the handle and returns early.
				if(type>200 || type<=0) {
					VideoParser2GetExifInfo(file_path);
					try {
						mFileHandler.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return mAoExifInfo;
				}
				mModelPos += 4;
				// The value field is the TIFF-relative string offset; +12 turns it into a file
				// position.
				int mModelAddr=GetValueAtOffsetField(mModelPos)+12;
				byte modelName[] = new byte[type];
				try {
					mFileHandler.seek( mModelAddr );
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					mFileHandler.read(modelName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Decoded as UTF-8 with any trailing NUL kept, then lower-cased so the substring
				// checks below ignore case.
				mModelName = byte2string(modelName);
				mModelName = mModelName.toLowerCase(Locale.ENGLISH);
				mAoExifInfo.mModelName = mModelName;
				// For these model substrings the video duration is read from the file tail and the
				// maker note is not parsed.
				if(mModelName.contains("s-1") || mModelName.contains("sl") || mModelName.contains("az")){
					// mFileSize - 8 + 1 equals length - 8, so the last 8 bytes are read; a
					// 1000-byte file is read from offset 992.
					mVideoTime=GetVideoTimeFromThm(mFileSize-8+1);
					mAoExifInfo.mVideoTime = mVideoTime;
					Log.i(LOG_TAG, "aa mVideoTime:" + mVideoTime );
					try {
						mFileHandler.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return mAoExifInfo;
				}
			}
			mEXIF_Pos += mIfdEntrySize;
		}

		// Goes to the EXIF IFD (TIFF offset + 12); if IFD0 had no EXIF pointer this is 12, the
		// TIFF header itself.
		mEXIF_Pos =0+mMaker_not_level0_value+12;
		mEXIF_Count = Get2ByteValue(mEXIF_Pos);
		int mEXIF_Pos1 = mEXIF_Pos+2;
		for(int i=0;i<mEXIF_Count;i++){
			// The maker-note offset replaces the EXIF IFD offset in the same variable; if no
			// maker-note entry exists, the EXIF IFD position is reused as the maker-note base.
			if(Get2ByteValue(mEXIF_Pos1) == TAG_MAKER_NOTE ){
				mEXIF_Pos1 += Tag_Offset_Field_Pos;
				mMaker_not_level0_value=GetValueAtOffsetField(mEXIF_Pos1);
			}
			mEXIF_Pos1 += mIfdEntrySize;
		}
		// Offsets inside the maker note are relative to its start
		mAofTiffHeaderAddr=0+mMaker_not_level0_value+12;
		// The maker-note entry count is read 8 bytes in and entries start 12 bytes in.
		mIFD0_Count = Get2ByteValue(mAofTiffHeaderAddr+8);
		mEXIF_Pos = mAofTiffHeaderAddr+8+4;

		// Tags not listed fall through the switch and are stepped over by the 12-byte stride.
		for(int i=0;i<mIFD0_Count;i++) {
			int itemTag = Get2ByteValue(mEXIF_Pos);
			switch (itemTag) {
				case TAG_G_SENSOR:
					// The value field holds an offset to six consecutive 4-byte values, appended
					// in pairs.
					mGSensor_Offset = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mGSensorDataAddr = mGSensor_Offset + mAofTiffHeaderAddr;
					int axis1 = GetValueAtOffsetField(mGSensorDataAddr + 0);
					int axis2 = GetValueAtOffsetField(mGSensorDataAddr + 4);
					GSensorData.add(axis1);
					GSensorData.add(axis2);
					axis1 = GetValueAtOffsetField(mGSensorDataAddr + 8);
					axis2 = GetValueAtOffsetField(mGSensorDataAddr + 12);
					GSensorData.add(axis1);
					GSensorData.add(axis2);
					axis1 = GetValueAtOffsetField(mGSensorDataAddr + 16);
					axis2 = GetValueAtOffsetField(mGSensorDataAddr + 20);
					GSensorData.add(axis1);
					GSensorData.add(axis2);
					break;
				case TAG_DISPLAY_MODE:
					// Stored straight from the 4-byte value field with no masking, unlike the EIS
					// tags.
					mUnfoldMode = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mAoExifInfo.mUnfoldMode = mUnfoldMode;
					Log.i(LOG_TAG, "mUnfoldMode:" + mUnfoldMode);
					break;
				case TAG_FILE_TYPE:
					mFileType = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mAoExifInfo.mFileType = mFileType;
					Log.i(LOG_TAG, "mFileType:" + mFileType);
					break;
				case TAG_VIDEO_DURAION:
					mVideoTime = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mAoExifInfo.mVideoTime = mVideoTime;
					Log.i(LOG_TAG, "bb mVideoTime:" + mVideoTime );
					break;
				case TAG_CAMERA_MODE:
					mCameraMode = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mAoExifInfo.mCameraMode = mCameraMode;
					Log.i(LOG_TAG, "mCameraMode:" + mCameraMode);
					break;
				case TAG_VR_MODE:
					mVRMode = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mAoExifInfo.mVRMode = mVRMode;
					Log.i(LOG_TAG, "mVRMode:" + mVRMode);
					break;
				case TAG_PITCH_LENSB:
					mCalibration_Offset = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mCalibrationDataAddr = mCalibration_Offset + mAofTiffHeaderAddr;
					// Pitch is a ratio: the numerator at the data address and the denominator 4
					// bytes later; 1500 / 100 gives 15.0.
					mPitchOfLensB = GetValueAtOffsetField(mCalibrationDataAddr + 0);
					mPitchOfLensB_deno = GetValueAtOffsetField(mCalibrationDataAddr + 4);
					mPitchOfLensB = mPitchOfLensB / mPitchOfLensB_deno;
					mAoExifInfo.mPitch = mPitchOfLensB;
					Log.i(LOG_TAG, "mPitchOfLensB:" + mPitchOfLensB + "/" + mPitchOfLensB_deno);
					break;
				case TAG_YAW_LENSB:
					mCalibration_Offset = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mCalibrationDataAddr = mCalibration_Offset + mAofTiffHeaderAddr;
					// Only a numerator is stored for this tag; it is divided by the pitch
					// denominator.
					mYawOfLensB = GetValueAtOffsetField(mCalibrationDataAddr);
					mYawOfLensB = mYawOfLensB / mPitchOfLensB_deno;
					mAoExifInfo.mYaw = mYawOfLensB;
					Log.i(LOG_TAG, "mYawOfLensB:" + mYawOfLensB);
					break;
				case TAG_ROLL_LENSB:
					mCalibration_Offset = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mCalibrationDataAddr = mCalibration_Offset + mAofTiffHeaderAddr;
					mRollOfLensB = GetValueAtOffsetField(mCalibrationDataAddr);
					mRollOfLensB = mRollOfLensB / mPitchOfLensB_deno;
					mAoExifInfo.mRoll = mRollOfLensB;
					Log.i(LOG_TAG, "mRollOfLensB:" + mRollOfLensB);
					break;
				case TAG_XOFFSET_LENSB:
					mCalibration_Offset = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mCalibrationDataAddr = mCalibration_Offset + mAofTiffHeaderAddr;
					mXOffsetOfLensB = GetValueAtOffsetField(mCalibrationDataAddr);
					mXOffsetOfLensB = mXOffsetOfLensB / mPitchOfLensB_deno;
					mAoExifInfo.mCenterX = mXOffsetOfLensB;
					Log.i(LOG_TAG, "mXOffsetOfLensB:" + mXOffsetOfLensB);
					break;
				case TAG_YOFFSET_LENSB:
					mCalibration_Offset = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mCalibrationDataAddr = mCalibration_Offset + mAofTiffHeaderAddr;
					mYOffsetOfLensB = GetValueAtOffsetField(mCalibrationDataAddr);
					mYOffsetOfLensB = mYOffsetOfLensB / mPitchOfLensB_deno;
					mAoExifInfo.mCenterY = mYOffsetOfLensB;
					Log.i(LOG_TAG, "mYOffsetOfLensB:" + mYOffsetOfLensB);
					break;
				case TAG_RADIUS_LENSB:
					mCalibration_Offset = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mCalibrationDataAddr = mCalibration_Offset + mAofTiffHeaderAddr;
					mRadiusOfLensB = GetValueAtOffsetField(mCalibrationDataAddr);
					mRadiusOfLensB = mRadiusOfLensB / mPitchOfLensB_deno;
					mAoExifInfo.mRadius = mRadiusOfLensB;
					Log.i(LOG_TAG, "mRadiusOfLensB:" + mRadiusOfLensB);
					break;
				case TAG_EIS_DEPRESSION:
					mEIS_Depression = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					// Keeps the low 16 bits of the value field; 0x00020005 becomes 5.
					mEIS_Depression = mEIS_Depression & 0xffff;
					mAoExifInfo.mEIS_Depression = mEIS_Depression;
					Log.i(LOG_TAG, "bb mEIS_Depression:" + mEIS_Depression);
					break;
				case TAG_EIS_MARGIN:
					mEIS_Margin = GetValueAtOffsetField(mEXIF_Pos + Tag_Offset_Field_Pos);
					mEIS_Margin = mEIS_Margin & 0xffff;
					mAoExifInfo.mEIS_Margin = mEIS_Margin;
					Log.i(LOG_TAG, "bb mEIS_Margin:" + mEIS_Margin);
					break;
			}
			mEXIF_Pos += mIfdEntrySize;
		}

		// A close failure returns null even though the tags have already been decoded into
		// mAoExifInfo.
		if (mFileHandler != null) {
			try {
				mFileHandler.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return mAoExifInfo;
	}
	
	/**
	 * Reads a 4-byte integer at an absolute file position using bLittleEndian; bytes 10 00 00 00
	 * give 16 little-endian and 0x10000000 big-endian. There is no bounds check, and bytes past
	 * end of file stay 0 because the buffer is fresh.
	 */
	private int GetValueAtOffsetField( int mPos ){		
		int mValue = 0;
		byte[] mGetStr1 = new byte[4];
		byte[] mGetStr2 = new byte[8];

		try {
			mFileHandler.seek( mPos );
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mFileHandler.read(mGetStr2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);

		if( bLittleEndian )
			mValue = ((mGetStr1[3]&0xFF) << 24 )+((mGetStr1[2]&0xFF) << 16 )+((mGetStr1[1]&0xFF) << 8 )+ (mGetStr1[0]&0xFF);
		else
			mValue = ((mGetStr1[0]&0xFF) << 24 )+((mGetStr1[1]&0xFF) << 16 )+((mGetStr1[2]&0xFF) << 8 )+ (mGetStr1[3]&0xFF);

		return mValue;
	}
	
	public int GetUnfoldMode() { return mUnfoldMode; }
	public int GetFileType() { return mFileType; }
	public int GetVideoTime(){ return mVideoTime;}
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Integer> GetGSensor(){ return GSensorData;}
	public int GetEIS_Depression() { return mEIS_Depression; }
	public int GetEIS_Margin() { return mEIS_Margin; }
	public String GetModelName(){return mModelName;}

	
	/**
	 * Returns 0 for a negative position or one whose second byte would reach mFileSize (length -
	 * 1): with length 100, positions 98 and above give 0.
	 */
	private int Get2ByteValue( int mPos ){	
		int mValue = 0;	
		byte[] mGetStr1 = new byte[4];
		byte[] mGetStr2 = new byte[8];

		if( mPos+1 >= mFileSize || mPos <0)
			return 0;
			
		try {
			mFileHandler.seek( mPos );
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mFileHandler.read( mGetStr2 );
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
	
		if( bLittleEndian )
			mValue = ((mGetStr1[1]&0xFF) << 8 )+ (mGetStr1[0]&0xFF);
		else
			mValue = ((mGetStr1[0]&0xFF) << 8 )+ (mGetStr1[1]&0xFF);
	
		return mValue;	
	}
	
	/**
	 * Expects the last 8 bytes to be a little-endian duration followed by a 4-byte extension text;
	 * trim also strips NUL padding, and anything but "mov" or "mp4" returns 0.
	 */
	private int GetVideoTimeFromThm( long mPos ){		
		byte[] mGetStr1 = new byte[4];
		byte[] mGetStr2 = new byte[8];
		int mValue = 0;
		String mVideoStr = null;
		try {
			mFileHandler.seek( mPos );
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mFileHandler.read(mGetStr2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.arraycopy(mGetStr2, 4, mGetStr1, 0, mGetStr1.length);
		mVideoStr = byte2string(mGetStr1);
		mVideoStr = mVideoStr.trim();
		if(mVideoStr.equals("mov") || mVideoStr.equals("mp4")) {
			System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
			mValue = byte2int(mGetStr1, 0);
			return mValue;
		}
		else 
			return 0;
	}
	/**
	 * Little-endian 4-byte read beginning at start.
	 */
	public int byte2int(byte[] b, int start) {
		return (b[start] & 0xFF) | ((b[start + 1] & 0xFF) << 8) | ((b[start + 2] & 0xFF) << 16) | ((b[start + 3] & 0xFF) << 24);
	}
	
	/**
	 * UTF-8 is always supported on Java platforms, so the catch is not expected to run.
	 */
	public String byte2string( byte[] stringToConvert){
		try {
			return new String( stringToConvert, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Walks the video's atoms big-endian with a local handle that shadows the field, so the
	 * field's position and open state are untouched.
	 */
	public void VideoParser2GetExifInfo( String file_path ){
		byte[] mGetStr1 = new byte[4];
		byte[] mGetStr2 = new byte[8];
		File file = null;
		String keyStr = null;
		RandomAccessFile mFileHandler = null;
		long mEndPos = 0;
		long udta_max_addr = 0;
		
		/* Get file size */	
		file = new File( file_path );
		try {
			mFileHandler = new RandomAccessFile(file, "r");

			// An empty or one-byte file returns at once; the finally block still closes the
			// handle.
			mEndPos = mFileHandler.length()-1;
			if( mEndPos <= 0 )
				return;

			long atom_size = 0;
			long atom_addr = 0;
			boolean is_end = false;
			do{
				mFileHandler.seek( atom_addr );
				mFileHandler.read( mGetStr2 );
				System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
				// Atom header: a 4-byte big-endian size, then 4 bytes of type text.
				atom_size = byte2long(mGetStr1, 0,false);
				System.arraycopy(mGetStr2, 4, mGetStr1, 0, mGetStr1.length);
				keyStr = byte2string(mGetStr1);
				// Sizes below 8 would not move past the header, so the walk stops unless the atom
				// is a container it descends into.
				if( atom_size < 8 && !( keyStr.contains( "moov" ) || keyStr.contains( "udta" ) ) ){
					Log.i(LOG_TAG, "exit! invalid atom size:" + atom_size + " at atom_addr:" + atom_addr);
					return;
				}
				// Containers are entered by skipping only their 8-byte header, so the next read is
				// their first child.
				if( keyStr.contains( "moov" ) || keyStr.contains( "udta" ) ){
					atom_addr += 8;
					if( keyStr.contains( "udta" ) ){  //Remember where the udta atom ends
						// atom_addr already includes the +8, so the limit is start + size + 8;
						// udta at 1000 with size 200 gives 1208.
						udta_max_addr = atom_addr + atom_size;
					}
				}else if( keyStr.contains( "m cm" ) ){
					mFileHandler.seek( atom_addr+8 );
					mFileHandler.read( mGetStr2 );
					System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
					// The value is the first two bytes of the payload, big-endian.
					mCameraMode = Get2ByteValue(mGetStr1, 0,false);
					mAoExifInfo.mCameraMode = mCameraMode;
					Log.i(LOG_TAG, "video mCameraMode:" + mCameraMode);
					atom_addr += atom_size;
				}else if( keyStr.contains( "m vr" ) ){
					mFileHandler.seek( atom_addr+8 );
					mFileHandler.read( mGetStr2 );
					System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
					mVRMode = Get2ByteValue(mGetStr1, 0,false);
					mAoExifInfo.mVRMode = mVRMode;
					Log.i(LOG_TAG, "video mVRMode:" + mVRMode);
					atom_addr += atom_size;
				}else if( keyStr.contains( "ptch" ) ){
					mFileHandler.seek( atom_addr+8 );
					mFileHandler.read( mGetStr2 );
					System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
					// The payload holds the numerator and then the denominator, each 4 bytes
					// big-endian.
					mPitchOfLensB = byte2int(mGetStr1, 0,false);
					System.arraycopy(mGetStr2, 4, mGetStr1, 0, mGetStr1.length);
					mPitchOfLensB_deno = byte2int(mGetStr1, 0,false);
					mPitchOfLensB = mPitchOfLensB/mPitchOfLensB_deno;
					mAoExifInfo.mPitch = mPitchOfLensB;
					Log.i(LOG_TAG, "video mPitchOfLensB:" + mPitchOfLensB + "/" + mPitchOfLensB_deno);
					atom_addr += atom_size;
				}else if( keyStr.contains( "_yaw" ) ){
					mFileHandler.seek( atom_addr+8 );
					mFileHandler.read( mGetStr2 );
					System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
					mYawOfLensB = byte2int(mGetStr1, 0,false);
					mYawOfLensB = mYawOfLensB/mPitchOfLensB_deno;
					mAoExifInfo.mYaw = mYawOfLensB;
					Log.i(LOG_TAG, "video mYawOfLensB:" + mYawOfLensB);
					atom_addr += atom_size;
				}else if( keyStr.contains( "roll" ) ){
					mFileHandler.seek( atom_addr+8 );
					mFileHandler.read( mGetStr2 );
					System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
					mRollOfLensB = byte2int(mGetStr1, 0,false);
					mRollOfLensB = mRollOfLensB/mPitchOfLensB_deno;
					mAoExifInfo.mRoll = mRollOfLensB;
					Log.i(LOG_TAG, "video mRollOfLensB:" + mRollOfLensB);
					atom_addr += atom_size;
				}else if( keyStr.contains( "_cx_" ) ){
					mFileHandler.seek( atom_addr+8 );
					mFileHandler.read( mGetStr2 );
					System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
					mXOffsetOfLensB = byte2int(mGetStr1, 0,false);
					mXOffsetOfLensB = mXOffsetOfLensB/mPitchOfLensB_deno;
					mAoExifInfo.mCenterX = mXOffsetOfLensB;
					Log.i(LOG_TAG, "video mXOffsetOfLensB:" + mXOffsetOfLensB);
					atom_addr += atom_size;
				}else if( keyStr.contains( "_cy_" ) ){
					mFileHandler.seek( atom_addr+8 );
					mFileHandler.read( mGetStr2 );
					System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
					mYOffsetOfLensB = byte2int(mGetStr1, 0,false);
					mYOffsetOfLensB = mYOffsetOfLensB/mPitchOfLensB_deno;
					mAoExifInfo.mCenterY = mYOffsetOfLensB;
					Log.i(LOG_TAG, "video mYOffsetOfLensB:" + mYOffsetOfLensB);
					atom_addr += atom_size;
				}else if( keyStr.contains( "rads" ) ){
					mFileHandler.seek( atom_addr+8 );
					mFileHandler.read( mGetStr2 );
					System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
					mRadiusOfLensB = byte2int(mGetStr1, 0,false);
					mRadiusOfLensB = mRadiusOfLensB/mPitchOfLensB_deno;
					mAoExifInfo.mRadius = mRadiusOfLensB;
					Log.i(LOG_TAG, "video mRadiusOfLensB:" + mRadiusOfLensB);
					atom_addr += atom_size;
				}else if( keyStr.contains( "_gps" ) ){
					mFileHandler.seek( atom_addr+8 );
					mFileHandler.read( mGetStr2 );
					System.arraycopy(mGetStr2, 0, mGetStr1, 0, mGetStr1.length);
					mGPSTag = byte2int(mGetStr1, 0,false);
					mAoExifInfo.mGPSTag = mGPSTag;
					Log.i(LOG_TAG, "video mGPSTag:" + mGPSTag);
					atom_addr += atom_size;
				}else{
					atom_addr += atom_size;
				}

				// Once udta has been seen, passing its limit ends the walk.
				if( atom_addr >= udta_max_addr && udta_max_addr != 0 ){
					Log.i(LOG_TAG, "return! atom_addr:" + atom_addr + " udta_max_addr:" + udta_max_addr);
			    	return;
				}
				// Also stops at the last byte index, so the loop ends at end of file.
				if( atom_addr >= mEndPos ){
					Log.i(LOG_TAG, "exit! atom_addr exceed file length");
					is_end = true;
				}
			}while( is_end != true );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mFileHandler != null) {
				try {
					mFileHandler.close();
				} catch (IOException ignored) {

				}
			}	
		}
    	return;
	}
	
	/**
	 * Assembled in int arithmetic before widening, so a top byte of 0x80 or more gives a negative
	 * long; in the atom walk such a size on a non-container atom fails the size check and ends the
	 * walk.
	 */
	public long byte2long(byte[] mGetString, int mPos, boolean isLittleEndian) {
		long mValue = 0;

		if (isLittleEndian)
			mValue = ((mGetString[mPos + 3] & 0xFF) << 24) + ((mGetString[mPos + 2] & 0xFF) << 16) + ((mGetString[mPos + 1] & 0xFF) << 8) + (mGetString[mPos] & 0xFF);
		else
			mValue = ((mGetString[mPos] & 0xFF) << 24) + ((mGetString[mPos + 1] & 0xFF) << 16) + ((mGetString[mPos + 2] & 0xFF) << 8) + (mGetString[mPos + 3] & 0xFF);

		return mValue;
	}

	/**
	 * Reads indices 0..3 whatever mPos is; every caller passes 0.
	 */
	public int byte2int(byte[] mGetString, int mPos, boolean isLittleEndian) {
		int mValue = 0;

		if (isLittleEndian)
			mValue = ((mGetString[3] & 0xFF) << 24) + ((mGetString[2] & 0xFF) << 16) + ((mGetString[1] & 0xFF) << 8) + (mGetString[0] & 0xFF);
		else
			mValue = ((mGetString[0] & 0xFF) << 24) + ((mGetString[1] & 0xFF) << 16) + ((mGetString[2] & 0xFF) << 8) + (mGetString[3] & 0xFF);

		return mValue;
	}

	/**
	 * Array-based 2-byte read used by the video path; unlike Get2ByteValue(int) it does not touch
	 * the file.
	 */
	private int Get2ByteValue(byte[] mGetString, int mPos, boolean isLittleEndian) {
		int mValue = 0;

		if (isLittleEndian)
			mValue = ((mGetString[mPos + 1] & 0xFF) << 8) + (mGetString[mPos] & 0xFF);
		else
			mValue = ((mGetString[mPos] & 0xFF) << 8) + (mGetString[mPos + 1] & 0xFF);

		return mValue;
	}

	/**
	 * Returns HTTP_DOWNLOAD_SUCCESS only after a 200 response has been copied fully into TempFile;
	 * a missing directory, null URL, other status or any exception gives HTTP_DOWNLOAD_FAIL.
	 */
	protected int DownloadThmOrScnAction( String url ) {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		long bytesWritten = 0;
		URL mUrl = null;
		HttpURLConnection mHttpUrlConn = null;

		Log.i(LOG_TAG, "url:" + url);
		if( this.CreateDirIfNotExists(TempDir) == false )
			return HTTP_DOWNLOAD_FAIL;
		if(url == null)
			return HTTP_DOWNLOAD_FAIL;

		try {
			mUrl = new URL(url);
			// Proxy.NO_PROXY connects directly, bypassing any system proxy.
			mHttpUrlConn = (HttpURLConnection) mUrl.openConnection(Proxy.NO_PROXY);
			// Asks the server to close the connection after this response.
			mHttpUrlConn.setRequestProperty("Connection","close");
			mHttpUrlConn.setDoInput(true);
			mHttpUrlConn.connect();

			if (mHttpUrlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = mHttpUrlConn.getInputStream();
				fileOutputStream = new FileOutputStream(TempFile);
			}else{
				return HTTP_DOWNLOAD_FAIL;
			}

			final int bufferSize = 4096;
			byte[] buffer = new byte[bufferSize];
			int length = 0;
			bytesWritten = 0;

			// Copies in 4096-byte chunks, counting the bytes written.
			while ((length = inputStream.read(buffer)) != -1) {
				bytesWritten += length;
				fileOutputStream.write(buffer, 0, length);
			}
			// Release the streams and the connection early for very small downloads
			if(bytesWritten <= 128) {
				try {
					fileOutputStream.close();
					Log.i(LOG_TAG, "close output");
					// The references are nulled so the finally block does not close them a second
					// time.
					fileOutputStream = null;
					inputStream.close();
					inputStream = null;
				} catch (IOException ignored) {
				}
				if (mHttpUrlConn != null) {
					mHttpUrlConn.disconnect();
					mHttpUrlConn = null;
				}
			}
			Log.i(LOG_TAG, "http download success !" );
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "http download Fail p2!");
			return HTTP_DOWNLOAD_FAIL;
		} finally {
			// Runs on every exit, including the non-200 return, closing whatever is still open.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
					Log.i(LOG_TAG, "close output");
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ignored) {
			}

			if (mHttpUrlConn != null) {
				mHttpUrlConn.disconnect();
			}
		}

		return HTTP_DOWNLOAD_SUCCESS;
	}

	/**
	 * Builds the URL to fetch from the given one and returns true on a successful download.
	 */
	private boolean DownloadThm( String scnUrl ){
		String thmUrl = null;
		
		if( WhichParser.equals("AoExifParser_Common") ){
			if( scnUrl.contains(".jpg")  == true )
				thmUrl = scnUrl.replace(".jpg", ".thm");
			else if( scnUrl.contains(".mp4") )
				thmUrl = scnUrl.replace(".mp4", ".thm");
			else
				thmUrl = scnUrl.replace(".jpg", ".thm");
		}else if( WhichParser.equals("AoExifParser_dv122") ){
			if( scnUrl.contains(".thu")  == false )
				thmUrl = scnUrl+".thu";
			else
				thmUrl = scnUrl;
		}else{
			// Reached for this class, since WhichParser never equals the two names above; appends
			// a fixed query to the given URL.
			thmUrl = scnUrl+"?custom=1&cmd=4001";
		}

		// The whole URL, path and query included, is lower-cased before the request.
		thmUrl = thmUrl.toLowerCase(Locale.ENGLISH);
		Log.i( LOG_TAG, "In DownloadThm() url:"+scnUrl );

		return (DownloadThmOrScnAction(thmUrl) == HTTP_DOWNLOAD_SUCCESS);
	}

	/**
	 * Checking download dir
	 * @param full_path_name
	 * @return : true if the directory exists or was created
	 */
	private boolean CreateDirIfNotExists(String full_path_name) {
		// Stays true if the directory already exists or mkdirs creates it.
		boolean file_created = true;
		File file = new File(full_path_name);

		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e(LOG_TAG, "Problem creating folder:"+full_path_name);
				file_created = false;
			}
		}
		return file_created;
	}

	/**
	 * Checking if a file exists
	 * @param ThisPathName : path of the file
	 * @return : true if the file exists
	 */
	protected boolean CheckIfFileExist( String ThisPathName ){
		File newfile = new File(ThisPathName);
		if(newfile.exists()) return true;
		return false;
	}

	/**
	 * Creates the main-thread handler that downloads the thm file
	 * and then parses it.
	 */
	private void CreateInternalHandler(){
		// Keeps the handler to one per instance.
		if( mHandler !=null )
			return;
		// Bound to the main looper, so its messages are handled on the UI thread.
		mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				// Read before the switch; only the download message uses it as a URL.
				final String url = (String)msg.obj;
				super.handleMessage(msg);
				switch(msg.what) {
					case HTTP_MSG_DOWNLOAD :
						// A successful download queues a parse message for TempFile; a failure
						// posts HTTP_DOWNLOAD_FAIL, which no case here handles.
						boolean ret = DownloadThm(url);
						Message next = new Message();
						if(ret == true) {
							next.what = HTTP_MSG_PARSE_THM;
							next.obj = TempFile;
							mHandler.sendMessage(next);
						}
						else {
							next.what = HTTP_DOWNLOAD_FAIL;
							mHandler.sendMessage(next);
						}
						break;
					case HTTP_MSG_PARSE_THM :
						// The result lands in mAoExifInfo; the returned reference is discarded.
						ExifParseAll(TempFile);
						break;
				}
			}
		};
	}

}
