/*
 * Reads camera metadata from a JPEG's Exif block, a .thm companion file or an MP4/MOV atom tree,
 * and gathers it into one cAoExifInfo object and into fields that the getters expose. ExifParse
 * either downloads the .thm of an http: URL into a fixed file on external storage, through
 * AsyncHttpTask, DownloadThm and DownloadThmOrScnAction, or passes a local path straight to
 * ExifParseAll. ExifParseAll opens the shared RandomAccessFile, takes the byte order from the TIFF
 * header, then walks IFD0, the Exif sub-IFD and the MakerNote. GetValueAtOffsetField,
 * Get2ByteValue and GetVideoTimeFromThm do its reads and need that handle to be open. ExifParseAll
 * hands off to VideoParser2GetExifInfo when the model-name length is out of range, and for some
 * models it reads a trailing video time instead. Results are not reset between parses, and a
 * main-looper Handler offers a message-driven download-then-parse path that writes to the same
 * temp file.
 */
package com.ao.sdk.AoCommon_device;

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

class  AoExifParser_Common
{
    private static String LOG_TAG = "[CommonApp]" + AoExifParser_Common.class.getSimpleName();
	/**
	 * This always holds this class's simple name, because it reads the class literal rather than
	 * the runtime class, so DownloadThm always takes its first branch.
	 */
	private final String WhichParser = AoExifParser_Common.class.getSimpleName();

    /**
     * These are public unfold-mode codes. mUnfoldMode starts at FRONT (0) and is then replaced by
     * the raw display-mode tag value, which the parser stores without checking it against these
     * names.
     */
    public final static int RENDER_UNFOLD_MODE_FRONT   = 0;
    public final static int RENDER_UNFOLD_MODE_SEGMENT = 1;
    public final static int RENDER_UNFOLD_MODE_RING    = 2;
    public final static int RENDER_UNFOLD_MODE_DOME    = 3;
    public final static int RENDER_UNFOLD_MODE_PANORAMA= 6;
    public final static int RENDER_UNFOLD_MODE_INDOME  = 9;
    public final static int RENDER_UNFOLD_MODE_INIT    = -1;

    /**
     * DownloadThmOrScnAction returns one of these two values, and DownloadThm compares its result
     * against SUCCESS; the internal Handler also reuses FAIL (0) as a message code.
     */
    private final int HTTP_DOWNLOAD_FAIL = 0;
    private final int HTTP_DOWNLOAD_SUCCESS = 1;

    /**
     * These are the what codes the internal Handler switches on: DOWNLOAD fetches the thm and
     * PARSE_THM parses the fetched file.
     */
    private final int HTTP_MSG_DOWNLOAD = 10;
    private final int HTTP_MSG_PARSE_THM = 11;

    /**
     * Every download writes into this one directory and file, so each download overwrites the
     * previous thm and all parse paths read the same TempFile.
     */
    private final String TempDir = Environment.getExternalStorageDirectory().toString() + "/Media";
    private final String TempFile = TempDir + "/test.thm";

    /**
     * In a 12-byte TIFF IFD entry (2-byte tag, 2-byte type, 4-byte count, 4-byte value or offset),
     * the value/offset field starts at byte 8; the Exif loops use this constant for it and write
     * +8 and +4 inline elsewhere.
     */
    private final int Tag_Offset_Field_Pos = 8;
    /**
     * 0x0110, 0x8769 and 0x927C are the standard Exif tags for Model, the Exif sub-IFD pointer and
     * MakerNote, matched in the first two loops; the tags from 0x030C onward are matched only
     * inside the MakerNote walk.
     */
    private final int TAG_MODEL_NAME    = 0x0110;
    private final int TAG_EXIF_IFD      = 0x8769;
    private final int TAG_MAKER_NOTE    = 0x927C;
    private final int TAG_DISPLAY_MODE  = 0x030C;     //for unfold mode
    private final int TAG_G_SENSOR      = 0x030D;     //for gsensor data
    private final int TAG_CAMERA_MODE   = 0x030F;     //for camera
    private final int TAG_VR_MODE       = 0x0310;     //for VR mode
    private final int TAG_PITCH_LENSB   = 0x0311;     //calibration for lensB-pitch
    private final int TAG_YAW_LENSB     = 0x0312;     //calibration for lensB-yaw
    private final int TAG_ROLL_LENSB    = 0x0313;     //calibration for lensB-roll
    private final int TAG_XOFFSET_LENSB = 0x0314;     //calibration for lensB-xoffset
    private final int TAG_YOFFSET_LENSB = 0x0315;     //calibration for lensB-yoffset
    private final int TAG_RADIUS_LENSB  = 0x0316;     //calibration for lensB-radius
    private final int TAG_FILE_TYPE     = 0x0503;     //file type
    private final int TAG_VIDEO_DURAION = 0x0504;     //video time
    private final int TAG_EIS_DEPRESSION = 0x0505;   //EIS_depression for video
    private final int TAG_EIS_MARGIN   = 0x0506;     //EIS_margin for video

    /**
     * mFileType keeps the raw tag value and is never compared against these two constants.
     */
    public final int FILE_TYPE_JPG = 0;
    public final int FILE_TYPE_VIDEO = 1;

    /**
     * The parse results below persist on the instance. Each one is overwritten only when its tag
     * or atom is found, so a second file that lacks a tag keeps the value read from the first.
     */
    private int mUnfoldMode = 0;                           // RENDER_UNFOLD_MODE_FRONT
    private int mCameraMode = 0;
    private int mVRMode  = 0;
    private int mCalibration_Offset = 0;
    private int mCalibrationDataAddr = 0; //address for ex:pitch,yaw,roll...
    private float mPitchOfLensB = 0;
    /**
     * This is the denominator read with the pitch tag or atom. Yaw, roll, both centre offsets and
     * the radius are all divided by it too, so the pitch must be parsed first; otherwise the 0
     * initial value, or a value from an earlier file, is used.
     */
    private float mPitchOfLensB_deno = 0;
    private float mYawOfLensB = 0;
    private float mRollOfLensB = 0;
    private float mXOffsetOfLensB = 0;
    private float mYOffsetOfLensB = 0;
    private float mRadiusOfLensB = 0;
    private int mGPSTag = 0;
    private int mFileType = 0;      //0:Jpg 1: Video
    private int mVideoTime = 0;
    /**
     * The list holds three x,y pairs in file order (six ints). GetGSensor hands out this same list
     * object, so a later parse that finds the G-sensor tag empties and refills the caller's list.
     */
    private ArrayList<Integer> GSensorData = new ArrayList();
    /**
     * This is the absolute file position that MakerNote offsets are relative to. ExifParseAll sets
     * it to 20 early on and replaces it once the MakerNote start is known; the G-sensor and
     * calibration addresses are computed by adding it.
     */
    private int mAofTiffHeaderAddr = 0; //address for tiff header
    private int mGSensor_Offset = 0;
    private int mGSensorDataAddr = 0;

    /**
     * These start at -1 so a caller can tell an absent tag from a real reading, because masking
     * keeps every stored value within 0..65535.
     */
    private int mEIS_Depression = -1; //EIS_depression for video
    private int mEIS_Margin   = -1;   //EIS_margin for video

    /**
     * The file length minus one. Get2ByteValue refuses offsets whose second byte would reach this
     * value; it is used as the bound rather than the true length.
     */
    private long mFileSize;
    private String mModelName = null;   //for check Model number

    /**
     * ExifParseAll sets this from the TIFF byte-order mark. GetValueAtOffsetField and the
     * one-argument Get2ByteValue follow it, while the video and trailer readers fix their own byte
     * order.
     */
    private boolean bLittleEndian = true;       //Intel mode
    /**
     * ExifParseAll opens this handle and closes it on every path that leaves after the open. The
     * offset helpers assume it is open, so they may only run while ExifParseAll is parsing.
     */
    private RandomAccessFile mFileHandler = null;

    /**
     * There is one result object for the parser's lifetime. ExifParse returns it on every call, so
     * callers share one instance whose fields change with each parse.
     */
    cAoExifInfo mAoExifInfo = null;
    private Handler mHandler = null;



    /**
     * The constructor creates the shared result object and the main-looper Handler once;
     * CreateInternalHandler's null check keeps a second call from replacing that Handler.
     */
    public AoExifParser_Common()
    {
        mAoExifInfo = new cAoExifInfo();
        CreateInternalHandler();
    }

    /* we need consider if Exif data is from internet or local
	If internet, we need download thm, and parsing it
	*/
    public cAoExifInfo ExifParse(String url)
    {
        // Only URLs containing the literal "http:" are downloaded; anything else, including an
        // "https:" URL, is opened as a local file path.
        if(url.contains("http:"))
        {
            AsyncHttpTask mAsyncHttpTask = new AsyncHttpTask();
            boolean bResult = false;
            try
            {
                // get() blocks the calling thread until doInBackground returns. If it is
                // interrupted or the task throws, bResult stays false and nothing is parsed.
                bResult = mAsyncHttpTask.execute(url).get();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }

            // On success the downloaded TempFile is parsed, not the URL. On failure the shared
            // result object comes back unchanged from any earlier parse.
            if(bResult == true)
                ExifParseAll(TempFile);
            else
                Log.i(LOG_TAG,"download thm for ExifParse fail ! file:"+ TempFile);

        }
        else
            ExifParseAll(url);


        // ExifParseAll's own return value, which can be null, is discarded here; the caller always
        // receives mAoExifInfo.
        return mAoExifInfo;
    }

    /**
     * A background task that only runs DownloadThm on its single URL parameter and reports true or
     * false to ExifParse through get().
     */
    public class AsyncHttpTask extends AsyncTask<String, Integer, Boolean>
    {
        AsyncHttpTask()
        {
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            Log.i(LOG_TAG,"doInBackground call DownloadThm()");
            // Only the first parameter is used, so execute must be given at least one URL.
            return DownloadThm(params[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
        }

        protected void onPostExecute()
        {
        }
    }/* Http Download- End */

    /**
     * Parses a local JPEG or thm file in three passes over fixed Exif positions and fills
     * mAoExifInfo and the fields. It returns null if the file is missing or too short, or if the
     * final close fails. It returns early when the model-name length sends the file to
     * VideoParser2GetExifInfo, and also for model names that take the trailing video time from the
     * thm.
     */
    public cAoExifInfo ExifParseAll(String sfile)
    {
        // The reads always fetch 8 bytes but use only the first 4.
        byte[] baValue = new byte[4];
        byte[] baData = new byte[8];

        File file = new File(sfile);

        try
        {
            mFileHandler = new RandomAccessFile(file, "r");
            try
            {
                // A file of 0 or 1 bytes is closed again, returns null and fills nothing.
                mFileSize = mFileHandler.length() - 1; //get file size, preserve end of file field
                if (mFileSize <= 0)
                {
                    mFileHandler.close();
                    return null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
            return null;
        }

        try
        {
            // JPEG SOI (2 bytes), APP1 marker (2), length (2) and "Exif\0\0" (6) add up to 12, so
            // the TIFF byte-order mark is expected at offset 12.
            mFileHandler.seek(12);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            mFileHandler.read(baData);           //header info
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        System.arraycopy(baData, 0, baValue, 0, baValue.length);
        // The two bytes are the same letter for both marks ('I' 0x49 or 'M' 0x4D), so the shift
        // order does not matter here. Any other pair, such as a file without Exif, falls back to
        // little-endian.
        int nEndian = (baValue[1] << 8) + baValue[0];
        if (nEndian == 0x4D4D) //Motorola mode
            bLittleEndian = false;
        else if (nEndian == 0x4949) //Intel mode
            bLittleEndian = true;
        else
            bLittleEndian = true;

        // 20 is 8 bytes past the mark at 12, which is where IFD0 sits when its TIFF offset is 8.
        // The field is replaced with the real MakerNote base further down.
        mAofTiffHeaderAddr = 20; //tiff header start

        int nEntry = 0;
        int nTagPos = 0;
        int nTagNameOffsetAddr = 0;
        int nDataLen = 0;
        int nOffsetFieldPos = Tag_Offset_Field_Pos;
        int nNameAddr = 0;
        int nTagName = 0;
        int nMakerAddrOffset = 0;

        // This is the IFD0 entry count. The loop below visits that many 12-byte entries, starting
        // at 22 just after the count.
        nEntry = Get2ByteValue(20); //Entry Field Length

        nTagNameOffsetAddr = 22; //Tag_Name Field's offset addr
        for (int i = 0; i < nEntry; i++)
        {
            nTagName = Get2ByteValue(nTagNameOffsetAddr);
            if (nTagName == TAG_EXIF_IFD) // Exif Sub IFD Pointer
            {
                // The pointer value is relative to the TIFF header at 12, which is why the sub-IFD
                // position later adds 6 + 6.
                nMakerAddrOffset = GetValueAtOffsetField(nTagNameOffsetAddr + nOffsetFieldPos);
            }
            else if (nTagName == TAG_MODEL_NAME) // Model Name
            {
                // The count field at entry+4 is the model string's byte length. For example, a
                // 14-byte name passes the 1..200 check and a 14-byte buffer is read.
                nDataLen = GetValueAtOffsetField(nTagNameOffsetAddr + 4);
                // Before the video parser reopens the file by name, the handle is closed, and the
                // MP4 results are returned in the same shared object.
                if (nDataLen > 200 || nDataLen <= 0) //mp4 is not exif , we use others spec
                {
                    try { mFileHandler.close(); } catch (IOException e) { e.printStackTrace(); }
                    VideoParser2GetExifInfo(sfile);
                    return mAoExifInfo;
                }

                // The string's TIFF-relative offset plus 12 gives its absolute position; for
                // example, offset 0x9E becomes file position 0xAA.
                nTagPos = nTagNameOffsetAddr + 8;
                nNameAddr = GetValueAtOffsetField(nTagPos);
                nNameAddr += 12;

                byte baModelName[] = new byte[nDataLen];
                byte baData1[] = new byte[nDataLen];
                try
                {
                    mFileHandler.seek(nNameAddr);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    mFileHandler.read(baData1);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                System.arraycopy(baData1, 0, baModelName, 0, baModelName.length);

                // Lowercasing with the English locale keeps the substring checks below independent
                // of the device locale, and the stored model name stays lowercase.
                mModelName = byte2string(baModelName);
                mModelName = mModelName.toLowerCase(Locale.ENGLISH);
                mAoExifInfo.mModelName = mModelName;
                // For model names containing any of these substrings, parsing ends here with only
                // the video time filled in; the Exif sub-IFD and the MakerNote are never read.
                if (mModelName.contains("s-1") || mModelName.contains("sl") || mModelName.contains("az"))
                { //for check if video time exist
                    // mFileSize is length-1, so this seeks to length-8, the last 8 bytes; for a
                    // 5000-byte thm it reads bytes 4992..4999.
                    mVideoTime = GetVideoTimeFromThm(mFileSize - 8 + 1); //video time at end of thm
                    mAoExifInfo.mVideoTime = mVideoTime;

                    Log.i(LOG_TAG, "aa mVideoTime:" + mVideoTime);

                    try { mFileHandler.close(); } catch (IOException e) { e.printStackTrace(); }
                    return mAoExifInfo;
                }

            }
            // Each entry advances by one 12-byte IFD entry, whether or not it matched.
            nTagNameOffsetAddr += 12;
        }

        // Exif Sub IFD
        nTagPos = 0 + nMakerAddrOffset + 6 + 6;
        nEntry = Get2ByteValue(nTagPos);
        nTagNameOffsetAddr = nTagPos + 2;
        for (int i = 0; i < nEntry; i++)
        {
            nTagName = Get2ByteValue(nTagNameOffsetAddr);
            // When a MakerNote entry is found, its TIFF-relative offset replaces the sub-IFD
            // pointer in nMakerAddrOffset. Without one, the MakerNote walk below starts from the
            // sub-IFD pointer instead.
            if (nTagName == TAG_MAKER_NOTE) // Maker Note
            {
                nTagNameOffsetAddr += nOffsetFieldPos;
                nMakerAddrOffset = GetValueAtOffsetField(nTagNameOffsetAddr);
            }
            nTagNameOffsetAddr += 12;
        }

        // The absolute MakerNote start becomes the base for every MakerNote-relative offset read
        // below.
        mAofTiffHeaderAddr = 0 + nMakerAddrOffset + 12; //start of Makernote data = tiff header
        int nTiffAddr = mAofTiffHeaderAddr;

        // Makernote
        nTagPos = nTiffAddr + 8;
        nEntry = Get2ByteValue(nTagPos);
        nTagNameOffsetAddr = nTagPos + 4;
        for (int i = 0; i < nEntry; i++)
        {
            nTagName = Get2ByteValue(nTagNameOffsetAddr);
            // Tags not listed in the switch are skipped without effect; a tag that repeats
            // overwrites its earlier value.
            switch (nTagName)
            {
                case TAG_DISPLAY_MODE:
                {
                    // The mode is taken directly from the entry's value field as a 4-byte int in
                    // the file's byte order.
                    mUnfoldMode = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mAoExifInfo.mUnfoldMode = mUnfoldMode;
                    Log.i(LOG_TAG, "mUnfoldMode:" + mUnfoldMode);
                }
                    break;

                case TAG_G_SENSOR:
                {
                    // The entry holds an offset relative to the MakerNote base, and six 4-byte
                    // values sit at base+offset+0 through +20, read as three x,y pairs.
                    mGSensor_Offset = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mGSensorDataAddr = mGSensor_Offset + mAofTiffHeaderAddr;

                    int nGSensor_Value = 0;

                    nGSensor_Value = GetValueAtOffsetField(mGSensorDataAddr + 0);
                    int nGSensor_x = nGSensor_Value;

                    nGSensor_Value = GetValueAtOffsetField(mGSensorDataAddr + 4);
                    int nGSensor_y = nGSensor_Value;

                    // Each G-sensor tag replaces the 6 values an earlier parse left.
                    GSensorData.clear();
                    GSensorData.add(nGSensor_x);
                    GSensorData.add(nGSensor_y);

                    nGSensor_Value = GetValueAtOffsetField(mGSensorDataAddr + 8);
                    nGSensor_x = nGSensor_Value;
                    nGSensor_Value = GetValueAtOffsetField(mGSensorDataAddr + 12);
                    nGSensor_y = nGSensor_Value;
                    GSensorData.add(nGSensor_x);
                    GSensorData.add(nGSensor_y);

                    nGSensor_Value = GetValueAtOffsetField(mGSensorDataAddr + 16);
                    nGSensor_x = nGSensor_Value;
                    nGSensor_Value = GetValueAtOffsetField(mGSensorDataAddr + 20);
                    nGSensor_y = nGSensor_Value;

                    GSensorData.add(nGSensor_x);
                    GSensorData.add(nGSensor_y);
                }
                    break;

                case TAG_CAMERA_MODE:
                {
                    mCameraMode = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mAoExifInfo.mCameraMode = mCameraMode;
                    Log.i(LOG_TAG, "mCameraMode:" + mCameraMode);
                }
                    break;

                case TAG_VR_MODE:
                {
                    mVRMode = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mAoExifInfo.mVRMode = mVRMode;
                    Log.i(LOG_TAG, "mVRMode:" + mVRMode);
                }
                    break;

                case TAG_PITCH_LENSB:
                {
                    // Pitch is stored as two 4-byte ints, numerator then denominator. For example,
                    // 900 and 100 give 9.0, and the denominator is kept for the other calibration
                    // tags.
                    mCalibration_Offset = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mCalibrationDataAddr = mCalibration_Offset + mAofTiffHeaderAddr;
                    mPitchOfLensB = GetValueAtOffsetField(mCalibrationDataAddr + 0);
                    mPitchOfLensB_deno = GetValueAtOffsetField(mCalibrationDataAddr + 4);

                    mPitchOfLensB = mPitchOfLensB / mPitchOfLensB_deno;
                    mAoExifInfo.mPitch = mPitchOfLensB;
                    Log.i(LOG_TAG, "mPitchOfLensB:" + mPitchOfLensB + "/" + mPitchOfLensB_deno);
                }
                    break;

                case TAG_YAW_LENSB:
                {
                    // Yaw stores only a numerator and reuses the pitch's denominator, for example
                    // 450/100 = 4.5. Roll, both centre offsets and the radius below follow the
                    // same pattern.
                    mCalibration_Offset = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mCalibrationDataAddr = mCalibration_Offset + mAofTiffHeaderAddr;
                    mYawOfLensB = GetValueAtOffsetField(mCalibrationDataAddr);

                    mYawOfLensB = mYawOfLensB / mPitchOfLensB_deno;
                    mAoExifInfo.mYaw = mYawOfLensB;
                    Log.i(LOG_TAG, "mYawOfLensB:" + mYawOfLensB);
                }
                    break;

                case TAG_ROLL_LENSB:
                {
                    mCalibration_Offset = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mCalibrationDataAddr = mCalibration_Offset + mAofTiffHeaderAddr;
                    mRollOfLensB = GetValueAtOffsetField(mCalibrationDataAddr);

                    mRollOfLensB = mRollOfLensB / mPitchOfLensB_deno;
                    mAoExifInfo.mRoll = mRollOfLensB;
                    Log.i(LOG_TAG, "mRollOfLensB:" + mRollOfLensB);
                }
                    break;

                case TAG_XOFFSET_LENSB:
                {
                    mCalibration_Offset = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mCalibrationDataAddr = mCalibration_Offset + mAofTiffHeaderAddr;
                    mXOffsetOfLensB = GetValueAtOffsetField(mCalibrationDataAddr);

                    mXOffsetOfLensB = mXOffsetOfLensB / mPitchOfLensB_deno;
                    mAoExifInfo.mCenterX = mXOffsetOfLensB;
                    Log.i(LOG_TAG, "mXOffsetOfLensB:" + mXOffsetOfLensB);
                }
                    break;

                case TAG_YOFFSET_LENSB:
                {
                    mCalibration_Offset = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mCalibrationDataAddr = mCalibration_Offset + mAofTiffHeaderAddr;
                    mYOffsetOfLensB = GetValueAtOffsetField(mCalibrationDataAddr);

                    mYOffsetOfLensB = mYOffsetOfLensB / mPitchOfLensB_deno;
                    mAoExifInfo.mCenterY = mYOffsetOfLensB;
                    Log.i(LOG_TAG, "mYOffsetOfLensB:" + mYOffsetOfLensB);
                }
                    break;

                case TAG_RADIUS_LENSB:
                {
                    mCalibration_Offset = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mCalibrationDataAddr = mCalibration_Offset + mAofTiffHeaderAddr;
                    mRadiusOfLensB = GetValueAtOffsetField(mCalibrationDataAddr);

                    mRadiusOfLensB = mRadiusOfLensB / mPitchOfLensB_deno;
                    mAoExifInfo.mRadius = mRadiusOfLensB;
                    Log.i(LOG_TAG, "mRadiusOfLensB:" + mRadiusOfLensB);
                }
                    break;

                case TAG_FILE_TYPE:
                {
                    // The type is stored raw; by the field comment, 0 means JPG and 1 means video.
                    mFileType = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mAoExifInfo.mFileType = mFileType;
                    Log.i(LOG_TAG, "mFileType:" + mFileType);
                }
                break;

                case TAG_VIDEO_DURAION:
                {
                    // This is where the video time comes from for files that reach the MakerNote
                    // walk; the thm-trailer path sets it for the models that return early above.
                    mVideoTime = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mAoExifInfo.mVideoTime = mVideoTime;
                    Log.i(LOG_TAG, "bb mVideoTime:" + mVideoTime);
                }
                break;

                case TAG_EIS_DEPRESSION:
                {   //0x0505
                    // Only the low 16 bits are kept. For example, a raw value of 0x0001002A is
                    // stored as 42.
                    mEIS_Depression = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mEIS_Depression = mEIS_Depression & 0xFFFF;     //only the low 16 bits are used
                    mAoExifInfo.mEIS_Depression = mEIS_Depression;
                    Log.i(LOG_TAG, "bb mEIS_Depression:" + mEIS_Depression);
                }
                break;

                case TAG_EIS_MARGIN:
                {   //0x0506
                    mEIS_Margin = GetValueAtOffsetField(nTagNameOffsetAddr + 8);
                    mEIS_Margin = mEIS_Margin & 0xFFFF;           //only the low 16 bits are used
                    mAoExifInfo.mEIS_Margin = mEIS_Margin;
                    Log.i(LOG_TAG, "bb mEIS_Margin:" + mEIS_Margin);
                }
                break;


            } //END switch
            nTagNameOffsetAddr += 12;
        } //END for

        // Closing the handle ends this parse's use of the shared file. If the close fails, null is
        // returned even though the results are already filled.
        if (mFileHandler != null)
        {
            try
            {
                mFileHandler.close();
            } catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        return mAoExifInfo;
    }

    /**
     * Reads the 4 bytes at an absolute file position as an int in the current byte order. There is
     * no bounds check, and bytes a short read leaves unfilled stay 0.
     */
    private int GetValueAtOffsetField(int nOffsetAddr)
    {
        byte baValue[] = new byte[4];
        int[] nValue = new int[4];
        byte baData[] = new byte[8];
        int nData = 0;

        try
        {
            mFileHandler.seek(nOffsetAddr);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            mFileHandler.read(baData);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        // For example, bytes 01 00 00 00 give 1 when little-endian and 0x01000000 (16777216) when
        // big-endian.
        System.arraycopy(baData, 0, baValue, 0, baValue.length);
        nValue[0] = (baValue[0] & 0xFF);
        nValue[1] = (baValue[1] & 0xFF);
        nValue[2] = (baValue[2] & 0xFF);
        nValue[3] = (baValue[3] & 0xFF);

        if (bLittleEndian == true)
            nData = ((nValue[3] & 0xFF) << 24) + ((nValue[2] & 0xFF) << 16) + ((nValue[1] & 0xFF) << 8) + (nValue[0] & 0xFF);
        else
            nData = ((nValue[0] & 0xFF) << 24) + ((nValue[1] & 0xFF) << 16) + ((nValue[2] & 0xFF) << 8) + (nValue[3] & 0xFF);

        return nData;
    }

    /**
     * The getters return the state left by the most recent parse, not a per-file snapshot.
     */
    public int GetUnfoldMode()
    {
        return mUnfoldMode;
    }

    public int GetFileType()
    {
        return mFileType;
    }

    public int GetVideoTime()
    {
        return mVideoTime;
    }

    /**
     * This returns the live list, not a copy, so it changes with later parses.
     */
    public ArrayList<Integer> GetGSensor()
    {
        return GSensorData;
    }

    public int GetEIS_Depression()
    {
        return mEIS_Depression;
    }

    public int GetEIS_Margin()
    {
        return mEIS_Margin;
    }

    public String GetModelName()
    {
        return mModelName;
    }

    /**
     * Reads 2 bytes at an absolute position as an unsigned 16-bit value in the current byte order.
     * Out-of-range positions give 0, so a loop driven by a bad count simply stops matching tags.
     */
    private int Get2ByteValue(int nOffsetAddr)
    {
        byte baValue[] = new byte[4];
        byte baData[] = new byte[8];
        int nData = 0;

        // With a 100-byte file, mFileSize is 99, so offset 98 returns 0 and offset 97 is read.
        if ((nOffsetAddr + 1) >= mFileSize || nOffsetAddr < 0)
            return 0;

        try
        {
            mFileHandler.seek(nOffsetAddr);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            mFileHandler.read(baData);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        baValue[0] = (byte) (baData[0] & 0xFF);
        baValue[1] = (byte) (baData[1] & 0xFF);

        // For example, bytes 69 87 read little-endian give 0x8769, the Exif IFD pointer tag.
        if(bLittleEndian == true)
            nData = ((baValue[1] & 0xFF) << 8 ) + (baValue[0] & 0xFF); //int type will no overflow
        else
            nData = ((baValue[0] & 0xFF) << 8 ) + (baValue[1] & 0xFF); //int type will no overflow

        return nData;
    }

    /**
     * Reads an 8-byte trailer at max_addr. If its last 4 bytes spell "mov" or "mp4", the first 4
     * bytes are returned as the video time; otherwise it returns 0.
     */
    private int GetVideoTimeFromThm(long max_addr)
    {
        byte baValue[] = new byte[4];
        byte baData[] = new byte[8];
        int nData = 0;

        try
        {
            mFileHandler.seek(max_addr);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            mFileHandler.read(baData);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        System.arraycopy(baData, 4, baValue, 0, baValue.length);

        // trim() strips spaces and NUL characters alike, so a trailer of "mp4 " or "mp4\0"
        // matches.
        String sRet = byte2string(baValue);
        sRet = sRet.trim();
        if (sRet.equals("mov") || sRet.equals("mp4"))
        {
            // Get video length
            System.arraycopy(baData, 0, baValue, 0, baValue.length);
            // The trailer is always read little-endian, whatever byte order the Exif header
            // declared.
            nData = byte2int(baValue, 0); //l_endian = true;
        }
        else
            nData = 0; //not MP4 do not need care this
        return nData;
    }


    /**
     * Assembles four bytes little-endian. For example, bytes 10 27 00 00 give 10000, and any high
     * byte of 0x80 or more gives a negative int.
     */
    public int byte2int(byte[] bytes, int offset)
    {
        int nChar[] = new int[4];
        nChar[0] = bytes[offset + 0] & 0xFF;
        nChar[1] = bytes[offset + 1] & 0xFF;
        nChar[2] = bytes[offset + 2] & 0xFF;
        nChar[3] = bytes[offset + 3] & 0xFF;

        return nChar[0] | (nChar[1] << 8) | (nChar[2] << 16) | (nChar[3] << 24);
    }

    /**
     * UTF-8 is always supported on Java, so the exception wrapper only satisfies the checked
     * exception.
     */
    public String byte2string(byte[] bytes)
    {
        try
        {
            return new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Walks top-level MP4/MOV atoms through a private file handle, stepping into moov and udta and
     * reading known child atoms into the shared result fields. It stops at the first malformed
     * size, at the end of udta or at the end of the file, and always closes its handle.
     */
    public void VideoParser2GetExifInfo(String sfile)
    {
        File file = new File(sfile);
        RandomAccessFile f = null;
        byte[] baValue = new byte[4];
        byte[] baData = new byte[8];

        try
        {
            f = new RandomAccessFile(file, "r");
            // This local shadows the field of the same name, so the field keeps its value from
            // ExifParseAll; it is also the upper bound for the walk.
            long mFileSize = f.length() - 1; //get file size, preserve end of file field
            if(mFileSize <= 0)
                return;

            long atom_addr = 0;
            long udta_max_addr = 0;
            while (true)
            {
                f.seek(atom_addr);
                f.read(baData);
                System.arraycopy(baData, 0, baValue, 0, baValue.length);
                // The atom size is big-endian and counts its own 8-byte header. For example, 00 00
                // 00 20 'f' 't' 'y' 'p' is a 32-byte ftyp atom, skipped to offset 32.
                long atom_size = byte2long(baValue, 0, false);
                // A size below 8 would never move the walk forward, and one larger than the bytes
                // left would jump past the file; either one ends the walk.
                if (atom_size < 8 || atom_size > mFileSize + 1 - atom_addr)
                {
                    Log.i(LOG_TAG, "exit! invalid atom size:" + atom_size + " at atom_addr:" + atom_addr);
                    break;
                }
                System.arraycopy(baData, 4, baValue, 0, baValue.length);
                String sAtom = byte2string(baValue);

                // moov and udta contain atoms, so the walk moves past their 8-byte header into the
                // first child instead of skipping over them.
                if (sAtom.contains("moov") || sAtom.contains("udta"))
                {
                    atom_addr += 8; //step into the container atom
                    // The end is computed from the address already advanced by 8, so a udta at
                    // 1000 with size 200 gives a limit of 1208.
                    if (sAtom.contains("udta"))
                        udta_max_addr = atom_addr + atom_size;
                }
                else
                {
                    // The camera mode is the first 2 payload bytes, read big-endian.
                    if (sAtom.contains("m cm"))
                    {
                        f.seek(atom_addr + 8);
                        f.read(baData);
                        System.arraycopy(baData, 0, baValue, 0, baValue.length);
                        mCameraMode = Get2ByteValue(baValue, 0, false);
                        mAoExifInfo.mCameraMode = mCameraMode;
                        Log.i(LOG_TAG, "video mCameraMode:" + mCameraMode);
                    }
                    else if (sAtom.contains("m vr"))
                    {
                        f.seek(atom_addr + 8);
                        f.read(baData);
                        System.arraycopy(baData, 0, baValue, 0, baValue.length);
                        mVRMode = Get2ByteValue(baValue, 0, false);
                        mAoExifInfo.mVRMode = mVRMode;
                        Log.i(LOG_TAG, "video mVRMode:" + mVRMode);
                    }
                    else if (sAtom.contains("ptch"))
                    {
                        // Pitch is stored as a big-endian numerator and denominator in the first 8
                        // payload bytes; the denominator is also used for yaw, roll, cx, cy and
                        // rads.
                        f.seek(atom_addr + 8);
                        f.read(baData);
                        System.arraycopy(baData, 0, baValue, 0, baValue.length);
                        mPitchOfLensB = byte2int(baValue, 0, false);
                        System.arraycopy(baData, 4, baValue, 0, baValue.length);
                        mPitchOfLensB_deno = byte2int(baValue, 0, false);
                        mPitchOfLensB = mPitchOfLensB / mPitchOfLensB_deno;
                        mAoExifInfo.mPitch = mPitchOfLensB;
                        Log.i(LOG_TAG, "video mPitchOfLensB:" + mPitchOfLensB + "/" + mPitchOfLensB_deno);
                    }
                    else if (sAtom.contains("_yaw"))
                    {
                        // This divides by the ptch denominator, so ptch must come earlier among
                        // the atoms walked.
                        f.seek(atom_addr + 8);
                        f.read(baData);
                        System.arraycopy(baData, 0, baValue, 0, baValue.length);
                        mYawOfLensB = byte2int(baValue, 0, false);
                        mYawOfLensB = mYawOfLensB / mPitchOfLensB_deno;
                        mAoExifInfo.mYaw = mYawOfLensB;
                        Log.i(LOG_TAG, "video mYawOfLensB:" + mYawOfLensB);
                    }
                    else if (sAtom.contains("roll"))
                    {
                        f.seek(atom_addr + 8);
                        f.read(baData);
                        System.arraycopy(baData, 0, baValue, 0, baValue.length);
                        mRollOfLensB = byte2int(baValue, 0, false);
                        mRollOfLensB = mRollOfLensB / mPitchOfLensB_deno;
                        mAoExifInfo.mRoll = mRollOfLensB;
                        Log.i(LOG_TAG, "video mRollOfLensB:" + mRollOfLensB);
                    }
                    else if (sAtom.contains("_cx_"))
                    {
                        f.seek(atom_addr + 8);
                        f.read(baData);
                        System.arraycopy(baData, 0, baValue, 0, baValue.length);
                        mXOffsetOfLensB = byte2int(baValue, 0, false);
                        mXOffsetOfLensB = mXOffsetOfLensB / mPitchOfLensB_deno;
                        mAoExifInfo.mCenterX = mXOffsetOfLensB;
                        Log.i(LOG_TAG, "video mXOffsetOfLensB:" + mXOffsetOfLensB);
                    }
                    else if (sAtom.contains("_cy_"))
                    {
                        f.seek(atom_addr + 8);
                        f.read(baData);
                        System.arraycopy(baData, 0, baValue, 0, baValue.length);
                        mYOffsetOfLensB = byte2int(baValue, 0, false);
                        mYOffsetOfLensB = mYOffsetOfLensB / mPitchOfLensB_deno;
                        mAoExifInfo.mCenterY = mYOffsetOfLensB;
                        Log.i(LOG_TAG, "video mYOffsetOfLensB:" + mYOffsetOfLensB);
                    }
                    else if (sAtom.contains("rads"))
                    {
                        f.seek(atom_addr + 8);
                        f.read(baData);
                        System.arraycopy(baData, 0, baValue, 0, baValue.length);
                        mRadiusOfLensB = byte2int(baValue, 0, false);
                        mRadiusOfLensB = mRadiusOfLensB / mPitchOfLensB_deno;
                        mAoExifInfo.mRadius = mRadiusOfLensB;
                        Log.i(LOG_TAG, "video mRadiusOfLensB:" + mRadiusOfLensB);
                    }
                    else if (sAtom.contains("_gps"))
                    {
                        f.seek(atom_addr + 8);
                        f.read(baData);
                        System.arraycopy(baData, 0, baValue, 0, baValue.length);
                        mGPSTag = byte2int(baValue, 0, false);
                        mAoExifInfo.mGPSTag = mGPSTag;
                        Log.i(LOG_TAG, "video mGPSTag:" + mGPSTag);
                    }
                    // Every non-container atom is skipped by its full size, whether or not its
                    // type matched.
                    atom_addr += atom_size;
                }

                // The walk stops once it reaches the computed udta end; udta_max_addr stays 0
                // until a udta is seen.
                if (atom_addr >= udta_max_addr && udta_max_addr != 0)
                {
                    Log.i(LOG_TAG, "return! atom_addr:" + atom_addr + " udta_max_addr:" + udta_max_addr);
                    break;
                }
                // This also stops the walk when the moov/udta structure was never found before the
                // last atom.
                if (atom_addr >= mFileSize)
                {
                    Log.i(LOG_TAG, "exit! atom_addr exceed file length");
                    break;
                }
            }
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        finally
        {
            // Closing in finally runs on every exit, including the early return for a short file
            // and I/O errors mid-walk.
            if(f != null)
            {
                try
                {
                    f.close(); //close need placed end for finally
                }
                catch (IOException ignore)
                {
                }
            }
        }
    }

    /**
     * Builds a 4-byte value in int arithmetic before widening to long, so a leading byte of 0x80
     * or more gives a negative long; the atom walk treats that as an invalid size.
     */
    public long byte2long(byte[] bytes, int offset, boolean l_endian)
    {
        int nChar[] = new int[4];
        nChar[0] = bytes[offset] & 0xFF;
        nChar[1] = bytes[offset + 1] & 0xFF;
        nChar[2] = bytes[offset + 2] & 0xFF;
        nChar[3] = bytes[offset + 3] & 0xFF;

        if(l_endian)              //used to transfer int Value only (maybe useful to long)
            return ((nChar[3] & 0xFF) << 24 ) + ((nChar[2] & 0xFF) << 16 )+ ((nChar[1] & 0xFF) << 8) + (nChar[0] & 0xFF);
        else
            return ((nChar[0] & 0xFF) << 24 ) + ((nChar[1] & 0xFF) << 16 )+ ((nChar[2] & 0xFF) << 8) + (nChar[3] & 0xFF);
    }

    /**
     * The same byte assembly as byte2long, but it returns the int directly; the video parser calls
     * it with l_endian false for big-endian atom payloads.
     */
    public int byte2int(byte[] bytes, int offset, boolean l_endian)
    {
        int nChar[] = new int[4];
        nChar[0] = bytes[offset] & 0xFF;
        nChar[1] = bytes[offset + 1] & 0xFF;
        nChar[2] = bytes[offset + 2] & 0xFF;
        nChar[3] = bytes[offset + 3] & 0xFF;

        if(l_endian)              //used to transfer int Value only
            return ((nChar[3] & 0xFF) << 24 ) + ((nChar[2] & 0xFF) << 16 )+ ((nChar[1] & 0xFF) << 8) + (nChar[0] & 0xFF);
        else
            return ((nChar[0] & 0xFF) << 24 ) + ((nChar[1] & 0xFF) << 16 )+ ((nChar[2] & 0xFF) << 8) + (nChar[3] & 0xFF);
    }

    /**
     * Reads 2 bytes from an array rather than the file, with the caller choosing the byte order;
     * the result is always within 0..65535.
     */
    private int Get2ByteValue(byte[] baData, int nOffsetAddr, boolean l_endian) //2 bytes -> int
    {
        byte baValue[] = new byte[2];
        int nData = 0;

        baValue[0] = (byte) (baData[nOffsetAddr] & 0xFF);
        baValue[1] = (byte) (baData[nOffsetAddr + 1] & 0xFF);

        if(l_endian)
            nData = ((baValue[1] & 0xFF) << 8 ) + (baValue[0] & 0xFF); //int type will no overflow
        else
            nData = ((baValue[0] & 0xFF) << 8 ) + (baValue[1] & 0xFF); //int type will no overflow

        return nData;
    }

    //download thm name
    protected int DownloadThmOrScnAction(String surl)
    {
        // Fetches surl with a plain GET and streams the body into TempFile, returning
        // HTTP_DOWNLOAD_SUCCESS or HTTP_DOWNLOAD_FAIL. Any exception, including a malformed URL,
        // closes what was opened and returns failure.
        URL url = null;
        HttpURLConnection http_url_connection = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;

        Log.i(LOG_TAG, "url:" + surl);

        //Create dir first
        if (CreateDirIfNotExists(TempDir) == false)
            return HTTP_DOWNLOAD_FAIL;

        // The directory is created before the null check, so even a null URL can leave TempDir
        // behind.
        if (surl == null)
            return HTTP_DOWNLOAD_FAIL;

        try
        {
            url = new URL(surl);

            // The connection bypasses any system proxy and asks the server to close it after the
            // response.
            http_url_connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            http_url_connection.setRequestProperty("Connection", "close");
            http_url_connection.setDoInput(true);
            http_url_connection.connect();

            //判断要读取的档案类型
            if (surl.contains(".mp4") || surl.contains(".MP4"))
            {
                ;
            }

            // Only HTTP 200 continues; any other status returns failure, and finally still closes
            // the connection.
            int responseCode = http_url_connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK)
                return HTTP_DOWNLOAD_FAIL;

            inputStream = http_url_connection.getInputStream();

            int count = 0;
            long total = 0;

            // The existing TempFile is truncated, so a failed or partial download leaves no
            // earlier thm behind.
            fos = new FileOutputStream(TempFile);  //if not exist, create new

            byte[] buff = new byte[4096];

            // Only the count bytes actually read are written, so the last, partly filled buffer
            // does not add stale bytes.
            while ((count = inputStream.read(buff)) != -1)
            {
                total += count;
                fos.write(buff, 0, count); //write(buff, 0, count) post the really part , write(buff) will no effect
            }

            // For a body of 128 bytes or fewer the streams and connection are closed here and
            // nulled, so finally skips them; larger bodies are closed in finally.
            if (total <= 128) //small download: release resources early
            {
                try
                {
                    fos.close();
                    Log.i(LOG_TAG, "close output");
                    if (inputStream != null)
                    {
                        try
                        {
                            inputStream.close();
                            inputStream = null;
                        }
                        catch (IOException ignore)
                        {
                        }
                    }
                    fos = null;
                }
                catch (IOException ignore)
                {
                }

                if (http_url_connection != null)
                {
                    http_url_connection.disconnect();
                    http_url_connection = null;
                }
            }

            Log.i(LOG_TAG, "http download success !");
            return HTTP_DOWNLOAD_SUCCESS;
        }
        catch (Exception e)
        {
            // Streams are closed and nulled before the failure is logged; finally repeats only
            // whatever stayed non-null.
            try
            {
                if (fos != null)
                {
                    fos.close();
                    Log.i(LOG_TAG, "close output");
                    fos = null;
                }
                if (inputStream != null)
                {
                    inputStream.close();
                    inputStream = null;
                }
            }
            catch (IOException ignore)
            {
            }

            if (http_url_connection != null)
            {
                http_url_connection.disconnect();
                http_url_connection = null;
            }

            e.printStackTrace();

            Log.e(LOG_TAG, "http download Fail p2!");
            return HTTP_DOWNLOAD_FAIL;
        }
        finally
        {
            // Both the success and failure returns pass through here, so the file and the
            // connection are released on every path.
            try
            {
                if (fos != null)
                {
                    fos.close();
                    Log.i(LOG_TAG, "close output");
                }
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException ignore)
            {
            }

            if (http_url_connection != null)
            {
                http_url_connection.disconnect();
            }
        }
    }

    /**
     * Turns a media URL into its thm URL and downloads it to TempFile, returning true only on
     * HTTP_DOWNLOAD_SUCCESS.
     */
    private boolean DownloadThm(String sURL)
    {
        String surl;
        String durl;

        // get thm file path
        if(WhichParser.equals("AoExifParser_Common"))
        {
            // A URL containing ".jpg" or ".mp4" has that text replaced with ".thm", for example
            // photo.jpg becomes photo.thm. Any other URL goes through a ".jpg" replace that finds
            // nothing, so it is left as given.
            if (sURL.contains(".jpg")) //for jpg
                surl = sURL.replace(".jpg", ".thm");
            else if (sURL.contains(".mp4")) //for mp4
                surl = sURL.replace(".mp4", ".thm");
            else
                surl = sURL.replace(".jpg", ".thm");
        }
        else if(WhichParser.equals("AoExifParser_dv122"))
        {
            surl = sURL;
            if (!sURL.contains(".thu"))
            {
                surl = surl + ".thu";
            }
        }
        else
        {
            surl = sURL + "?custom=1&cmd=4001";
        }

        // The whole URL, host and path included, is lowercased before the request.
        durl = surl.toLowerCase(Locale.ENGLISH);

        Log.i(LOG_TAG, "In DownloadThm() url:" + sURL);

        if( DownloadThmOrScnAction( durl ) == HTTP_DOWNLOAD_SUCCESS )
            return true;
        else
            return false;
    }

    /**
     * Returns true if the path already exists or mkdirs creates it, and false only when creation
     * fails.
     */
    private boolean CreateDirIfNotExists(String path)
    {
        boolean ret = true;

        File file = new File(path);
        if (!file.exists())
        {
            if (!file.mkdirs())
            {
                Log.e(LOG_TAG, "Problem creating folder:" + path);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Reports only whether the path exists, whether it is a file or a directory.
     */
    protected boolean CheckIfFileExist(String _filename)
    {
        File fp = null;
        boolean ret = false;

        fp = new File(_filename);
        if (fp.exists())
            ret = true;
        else
            ret = false;

        return ret;
    }

    /**
     * Builds the message-driven path: a DOWNLOAD message carrying a URL in obj downloads the thm,
     * then posts PARSE_THM to parse TempFile on the same Handler.
     */
    private void CreateInternalHandler()
    {
        if(mHandler != null)
            return;

        // Bound to the main looper, so every message, the download included, is handled on the
        // main thread.
        mHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                String _url;
                // obj is cast before the switch. A PARSE_THM message carries TempFile and a
                // failure message carries null, and both casts succeed.
                _url = (String)msg.obj;
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case HTTP_MSG_DOWNLOAD:
                    {
                        // Success queues the parse as a separate message rather than parsing
                        // inline, so it runs after messages already in the queue.
                        boolean bResult = DownloadThm(_url);
                        Message msg1 = new Message();
                        if (bResult == true)
                        {
                            msg1.what = HTTP_MSG_PARSE_THM;
                            msg1.obj = TempFile;
                            mHandler.sendMessage(msg1);
                        }
                        else
                        {
                            // The failure message uses what = 0 (HTTP_DOWNLOAD_FAIL), which no
                            // case handles, so it is dropped.
                            msg1.what = HTTP_DOWNLOAD_FAIL;
                            mHandler.sendMessage(msg1);
                        }
                    }
                    break;

                    case HTTP_MSG_PARSE_THM:
                    {
                        // The parse result is discarded; it is available only through mAoExifInfo
                        // and the getters.
                        ExifParseAll(TempFile) ;
                    }
                    break;
                }
            }
        };
    }


}
