/*
 * Reads camera metadata from EXIF data in a JPEG file, with a fallback that walks MP4/MOV-style
 * atoms for the same values. toParsing takes a stream and buffers the TIFF data in memory. It
 * walks IFD0, then the Exif sub-IFD, then the maker note, and stores what it finds in the inner
 * dataSet, which the protected getters read. ExifParseAll instead seeks through a file held in the
 * shared mFileHandler field; its helpers Get2ByteValue(int) and GetValueAtOffsetField work only
 * while that method has the file open. When the IFD0 model count is out of range, ExifParseAll
 * hands off to VideoParser2GetExifInfo, which fills the same cAoExifInfo. One instance from
 * getInstance keeps its state across calls until delInstance drops it.
 */
package com.ao.sdk;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Internal class.
 */
class AoEXIFParser {
    private final String TAG = "AoEXIFParser";
    /**
     * toParsing matches 34665 and 37500 to find the Exif sub-IFD and the maker note. It matches
     * 0x0110, 0x0112 and 0x0132, plus 0x30F and 0x310, in IFD0. ExifParseAll matches 0x30C to
     * 0x316 and 0x503 to 0x506 inside the maker note directory.
     */
    private final int TAG_EXIF_IFD = 34665;
    private final int TAG_MAKER_NOTE = 37500;
    private final int TAG_DISPLAY_MODE = 0x30C;
    private final int TAG_G_SENSOR = 0x30D;
    private final int TAG_FILE_TYPE = 0x503;
    private final int TAG_VIDEO_DURATION = 0x504;
    private final int TAG_MODEL_NAME = 0x0110;
    private final int TAG_ORIENTATION = 0x0112;
    private final int TAG_DATETIME = 0x0132;
    private final int TAG_EIS_DEPRESSION = 0x505;
    private final int TAG_EIS_MARGIN = 0x506;
    private final int TAG_CAMERA_MODE = 0x30F;
    private final int TAG_VR_MODE = 0x310;
    private final int TAG_PITCH_LENSB = 0x311;
    private final int TAG_YAW_LENSB = 0x312;
    private final int TAG_ROLL_LENSB = 0x313;
    private final int TAG_XOFFSET_LENSB = 0x314;
    private final int TAG_YOFFSET_LENSB = 0x315;
    private final int TAG_RADIUS_LENSB = 0x316;

    /**
     * The 12 bytes are SOI (2), APP1 marker (2), segment length (2) and the 6-byte identifier that
     * the standard EXIF layout places there. Byte 12 of the file is therefore the start of the
     * TIFF header, and both parsers add this value to TIFF-relative offsets.
     */
    private final int Header_Len = 12;

    private byte[] header_data = null;
    /**
     * Filled so that index 0 is the TIFF header's byte-order mark, which lets IFD value offsets
     * index it directly with no adjustment.
     */
    private byte[] body_data = null;

    /**
     * Created once in the constructor and never replaced, so a tag missing from a later parse
     * leaves the previous file's value in place.
     */
    private dataSet mDataSet = null;
    /**
     * toParsing creates this only when it is null and then updates it, while ExifParseAll replaces
     * it at the start of every call.
     */
    cAoExifInfo mAoExifInfo=null;

    /**
     * Read only by the file-based helpers used by ExifParseAll; toParsing and the video scan pass
     * their byte order explicitly instead.
     */
    private boolean bLittleEndian = true;

    /**
     * Ends up holding the file offset of the maker note start, which is the base that G-sensor and
     * calibration offsets are added to.
     */
    private int mAofTiffHeaderAddr = 0;
    /**
     * Opened and closed inside ExifParseAll; the seek-based helpers assume it is open when they
     * are called.
     */
    private RandomAccessFile mFileHandler=null;

    public final int FILE_TYPE_JPG = 0;
    public final int FILE_TYPE_VIDEO = 1;

    private int mUnfoldMode = 0;
    private int mCameraMode = 0;
    private int mVRMode = 0;
    private int mCalibration_Offset =0;
    private int mCalibrationDataAddr =0;
    private float mPitchOfLensB = 0f;
    /**
     * The one denominator shared by all calibration values: pitch stores it, and yaw, roll, the
     * two offsets and the radius divide by it. A pitch entry must therefore come before the others
     * in the scan, or they divide by 0f (giving Infinity or NaN) or by a stale value from an
     * earlier file.
     */
    private float mPitchOfLensB_deno = 0f;
    private float mYawOfLensB = 0f;
    private float mRollOfLensB = 0f;
    private float mXOffsetOfLensB = 0f;
    private float mYOffsetOfLensB = 0f;
    private float mRadiusOfLensB = 0f;
    private int mGPSTag=0;
    private int mFileType = 0;
    private int mVideoTime = 0;

    /**
     * Each G-sensor entry appends six values, and nothing here clears the list, so repeated calls
     * on the shared instance keep adding to it.
     */
    private ArrayList<Integer> GSensorData = new ArrayList<Integer>();
    private int mGSensor_Offset = 0;
    private int mGSensorDataAddr = 0;

    /**
     * Starts at -1 but is overwritten only when the matching tag is found; cAoExifInfo receives a
     * value only in that case.
     */
    private int mEIS_Depression = -1;
    private int mEIS_Margin = -1;

    private String mModelName= null;

    /**
     * Offset of the 4-byte value/offset field inside a 12-byte IFD entry (tag 2, type 2, count 4).
     */
    private final int Tag_Offset_Field_Pos = 8;

    private static AoEXIFParser mParser;

    private AoEXIFParser() {
        mDataSet = new dataSet();
    }

    /**
     * Created lazily, with no locking; every caller shares the same instance and its parsed state.
     */
    public static AoEXIFParser getInstance() {
        if (mParser == null) {
            mParser = new AoEXIFParser();
        }
        return mParser;
    }

    public static void delInstance() {
        // The only way to discard the cached dataSet and fields; the next getInstance call builds
        // a fresh parser.
        mParser = null;
    }

    /**
     * Parses from the current stream position, which must be the file's first byte, and consumes
     * the header plus the body from the stream. The results go to mDataSet; camera and VR mode
     * also go to mAoExifInfo.
     */
    public void toParsing(InputStream fin) {
        boolean bBigEndian = false;
        if (mAoExifInfo == null) mAoExifInfo = new cAoExifInfo();
        header_data = new byte[Header_Len];
        try {
            // read the JPEG / APP1 header
            if (fin.read(header_data, 0, Header_Len) != Header_Len) {
                // This RuntimeException is not an IOException, so the catch below does not handle
                // it and it reaches the caller.
                throw new RuntimeException("read head Error");
            }
            // CHECK is JPG file ?
            if (header_data[0] != (byte) 0xFF) {
                // A non-JPEG or non-APP1 start returns without touching mDataSet, so the getters
                // keep reporting the previous parse.
                return;
            }
            if (header_data[1] != (byte) 0xD8) {
                return;
            }

            // CHECK is Exif ?
            if (header_data[2] != (byte) 0xFF) {
                return;
            }
            if (header_data[3] != (byte) 0xE1) {
                return;
            }

            // check exif len
            int exif_len = TwoBytetoInt(header_data, 4, true);
            Dbug.d(TAG, "Exif data len : " + exif_len);

            // start parser
            if (exif_len < Header_Len + 2) {
                // The segment length is read big-endian because JPEG segment lengths are stored
                // that way whatever order the TIFF data uses. Values below 14 are rejected so that
                // the body (exif_len - 12 bytes) holds at least the two-byte order mark read
                // below.
                return;
            }
            if (exif_len > 0) {
                // For example, exif_len 1000 gives a 988-byte body that starts at the TIFF header.
                body_data = new byte[exif_len - Header_Len];
                int len = body_data.length;
                int offset = 0;
                int remain = len;

                // InputStream.read may return fewer bytes than asked for, so the loop keeps
                // reading until the array is full. A -1 before that point becomes an IOException
                // handled below.
                while (offset < len) {
                    int read = fin.read(body_data, offset, remain);
                    if (read < 0) {
                        throw new IOException("read body Error");
                    }
                    remain -= read;
                    offset += read;
                }

                // Endian
                if (body_data[0] == (byte) 0x4D
                        && body_data[1] == (byte) 0x4D) {
                    // 4D 4D
                    // Big-Endian (Motorola)
                    bBigEndian = true;
                } else {
                    // 49 49
                    // Little-Endian (Intel)
                }
            }
        } catch (IOException ex) {
            // A failed read leaves earlier results as they are, like the returns above.
            ex.printStackTrace();
            return;
        }

        // The entry count is read at TIFF offset 8, which means IFD0 is assumed to follow the
        // 8-byte TIFF header directly. Out-of-range reads return 0, so a short body simply yields
        // no entries.
        int tag_cnt = TwoBytetoInt(body_data, 8, bBigEndian);
        Dbug.d(TAG, "Tag count : " + tag_cnt);

        int ifd_offset = 8 + 2;
        for (int i = 0; i < tag_cnt; i++) {
            // Each entry is 12 bytes: tag, type, count and value. The full 4-byte value field is
            // read whatever the type, and the offset only advances.
            int tag = TwoBytetoInt(body_data, ifd_offset, bBigEndian);

            ifd_offset += 2;

            // type (skipped)
            ifd_offset += 2;

            // count.
            int format_count = FourBytetoInt(body_data, ifd_offset,
                    bBigEndian);
            ifd_offset += 4;

            // Value
            int value = FourBytetoInt(body_data, ifd_offset, bBigEndian);
            ifd_offset += 4;

            switch (tag) {
                case TAG_EXIF_IFD:
                    // For this tag the value is an offset from the TIFF header, which is the same
                    // as an index into body_data.
                    ParseExifIFD(body_data, value, bBigEndian);
                    break;
                case TAG_DATETIME:
                    // The ASCII count includes the trailing NUL; subByteToString drops one byte,
                    // so a count of 20 yields 19 characters.
                    String dateTime = subByteToString(body_data,
                            value, format_count, bBigEndian);
                    Dbug.d(TAG, "Exif -> DateTime(" + dateTime
                            + ")");
                    mDataSet.mDateTime = String.copyValueOf(dateTime
                            .toCharArray());
                    break;
                case TAG_MODEL_NAME:
                    String model = subByteToString(body_data, value,
                            format_count, bBigEndian);
                    Dbug.d(TAG, "Exif -> modelName(" + model + ")");
                    mDataSet.mModelName = String.copyValueOf(model
                            .toCharArray());
                    break;
                case TAG_ORIENTATION:
                    Dbug.d(TAG, "Exif -> Orientation(" + value + ")");
                    // The whole 4-byte value field is compared. EXIF codes 3, 6 and 8 map to 180,
                    // 90 and 270 degrees, and any other value, 1 included, maps to 0.
                    switch (value) {
                        case 0x03:
                            mDataSet.mOrientation = 180;
                            break;
                        case 0x06:
                            mDataSet.mOrientation = 90;
                            break;
                        case 0x08:
                            mDataSet.mOrientation = 270;
                            break;
                        case 0x01: // horizon : 0 degree
                        default:
                            mDataSet.mOrientation = 0;
                            break;
                    }
                    break;

                // the mode values are read from the entry's value field
                case TAG_CAMERA_MODE:
                    mDataSet.mCameraMode = value;
                    // Unlike the other IFD0 tags, the two mode values are also copied into
                    // mAoExifInfo so that ExifParseAll-style consumers see them.
                    mAoExifInfo.mCameraMode=mDataSet.mCameraMode;
                    Log.i(TAG,"mCameraMode:"+mDataSet.mCameraMode);
                    break;
                case TAG_VR_MODE:
                    mDataSet.mVRMode = value;
                    mAoExifInfo.mVRMode=mDataSet.mVRMode;
                    Log.i(TAG,"mVRMode:"+mDataSet.mVRMode);
                    break;
                default:
                    break;
            }
        }
        Dbug.d(TAG, "Exif Parsing end !!");
    }

    /**
     * Walks the Exif sub-IFD at a TIFF-relative offset; the only thing taken from it is the maker
     * note offset, which is passed on.
     */
    private void ParseExifIFD(byte[] buffer, int offset, boolean bBigEndian) {
        int tag_entry_cnt = 0;
        tag_entry_cnt = TwoBytetoInt(buffer, offset, bBigEndian);
        offset += 2;

        int Tag = 0;
        int Value = 0;
        for (int i = 0; i < tag_entry_cnt; i++) {
            Tag = TwoBytetoInt(buffer, offset, bBigEndian);
            offset += 2;

            // type and count (skipped)
            offset += 2;
            offset += 4;

            Value = FourBytetoInt(buffer, offset, bBigEndian);

            offset += 4;

            switch (Tag) {
                case TAG_MAKER_NOTE:
                    // Value is the maker note's TIFF-relative offset within buffer.
                    ParseMakerNoteIFD(buffer, Value, bBigEndian);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The maker note holds an 8-byte header and then a directory in the same 12-byte entry format;
     * offsets inside G-sensor entries are relative to the maker note start, not to the TIFF
     * header.
     */
    private void ParseMakerNoteIFD(byte[] buffer, int offset,
                                   boolean bBigEndian) {
        // G-sensor values are addressed relative to the maker note start
        final int makerNoteStart = offset;
        int tag_entry_cnt = 0;
        offset += 8;
        tag_entry_cnt = TwoBytetoInt(buffer, offset, bBigEndian);
        // Skips the 2-byte entry count and 2 further bytes before the first entry; ExifParseAll
        // uses the same 4-byte step.
        offset += 2 + 2;

        int Tag = 0;
        int Count = 0;
        int Value = 0;
        for (int i = 0; i < tag_entry_cnt; i++) {
            Tag = TwoBytetoInt(buffer, offset, bBigEndian);
            offset += 2;

            // type (skipped)
            offset += 2;

            Count = FourBytetoInt(buffer, offset, bBigEndian);
            offset += 4;

            Value = FourBytetoInt(buffer, offset, bBigEndian);

            offset += 4;

            switch (Tag) {
                case TAG_DISPLAY_MODE:
                    mDataSet.mUnfoldMode = Value;
                    Dbug.d(TAG, "Exif -> Unfold Mode(" + Value + ")");
                    break;
                case TAG_G_SENSOR:

                    int x_numerator = 0;
                    int x_denominator = 0;
                    int y_numerator = 0;
                    int y_denominator = 0;
                    int z_numerator = 0;
                    int z_denominator = 0;
                    // Count says how many axes are stored, each as a numerator/denominator pair of
                    // 4-byte values. For example, Count 2 with Value 0x40 reads x at start+0x40
                    // and start+0x44 and y at +0x48 and +0x4C, while z stays 0/0.
                    if (Count >= 1) { // Gsensor x value exists
                        x_numerator = FourBytetoInt(buffer, makerNoteStart + Value,
                                bBigEndian);
                        Value += 4;
                        x_denominator = FourBytetoInt(buffer, makerNoteStart + Value,
                                bBigEndian);
                        Value += 4;
                    }
                    if (Count >= 2) { // Gsensor y value exists
                        y_numerator = FourBytetoInt(buffer, makerNoteStart + Value,
                                bBigEndian);
                        Value += 4;
                        y_denominator = FourBytetoInt(buffer, makerNoteStart + Value,
                                bBigEndian);
                        Value += 4;

                    }
                    if (Count >= 3) { // Gsensor z value exists
                        z_numerator = FourBytetoInt(buffer, makerNoteStart + Value,
                                bBigEndian);
                        Value += 4;
                        z_denominator = FourBytetoInt(buffer, makerNoteStart + Value,
                                bBigEndian);
                    }

                    Dbug.d(TAG, "Exif -> G-Sensor(" + x_numerator + "/"
                            + x_denominator + "," + y_numerator + "/"
                            + y_denominator + "," + z_numerator + "/"
                            + z_denominator + ")");

                    mDataSet.m_Gsensor_x_numerator = x_numerator;
                    mDataSet.m_Gsensor_x_denominator = x_denominator;
                    mDataSet.m_Gsensor_y_numerator = y_numerator;
                    mDataSet.m_Gsensor_y_denominator = y_denominator;
                    mDataSet.m_Gsensor_z_numerator = z_numerator;
                    mDataSet.m_Gsensor_z_denominator = z_denominator;
                    break;
                case TAG_FILE_TYPE:
                    mDataSet.mFileType = Value;
                    Dbug.d(TAG, "Exif -> File type(" + Value + ")");
                    break;
                case TAG_VIDEO_DURATION:
                    mDataSet.mDuration = Value;
                    Dbug.d(TAG, "Exif -> Duration(" + Value + ")");
                    break;
                case TAG_EIS_DEPRESSION:
                    // Only the low 16 bits are kept and then sign-extended by the short cast, so
                    // 0x0000FFFE becomes -2.
                    mDataSet.mEIS_Depression = (short) (Value & 0xFFFF);
                    Dbug.d(TAG, "Exif -> EIS Depression("
                            + mDataSet.mEIS_Depression + ")");
                    break;
                case TAG_EIS_MARGIN:
                    mDataSet.mEIS_Margin = (short) (Value & 0xFFFF);
                    Dbug.d(TAG, "Exif -> EIS Margin(" + mDataSet.mEIS_Margin
                            + ")");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns 0 rather than throwing when fewer than two bytes remain. For a 10-byte array, offset
     * 8 is read and offset 9 gives 0, which keeps malformed offsets from raising exceptions in
     * toParsing.
     */
    private int TwoBytetoInt(byte[] src, int offset, boolean bBigEndian) {
        int result = 0;
        if (offset < 0 || offset > src.length - 2) {
            return result;
        }

        if (bBigEndian) {
            // Big-Endian (Motorola)
            result = (src[offset] & 0x000000FF) << 8;
            result |= (src[offset + 1] & 0x000000FF);
        } else {
            // Little-Endian (Intel)
            result = (src[offset + 1] & 0x000000FF) << 8;
            result |= (src[offset] & 0x000000FF);
        }
        return result;
    }

    /**
     * Same bounds rule as TwoBytetoInt, with four bytes. A set top bit yields a negative int,
     * which later offset checks reject as below zero.
     */
    private int FourBytetoInt(byte[] src, int offset, boolean bBigEndian) {
        int result = 0;
        if (offset < 0 || offset > src.length - 4) {
            return result;
        }
        if (bBigEndian) {
            // Big-Endian (Motorola)
            result = (src[offset] & 0x000000FF) << 24
                    | (src[offset + 1] & 0x000000FF) << 16
                    | (src[offset + 2] & 0x000000FF) << 8
                    | (src[offset + 3] & 0x000000FF);
        } else {
            // Little-Endian (Intel)
            result = (src[offset + 3] & 0x000000FF) << 24
                    | (src[offset + 2] & 0x000000FF) << 16
                    | (src[offset + 1] & 0x000000FF) << 8
                    | (src[offset] & 0x000000FF);
        }
        return result;
    }

    /**
     * Copies length - 1 bytes to drop the EXIF NUL terminator and decodes them with the platform
     * default charset; byte order plays no part. A negative offset, a length below 1, or a span
     * past the end returns "".
     */
    private String subByteToString(byte[] b, int off, int length,
                                   boolean bBigEndian) {
        if (off < 0 || length < 1 || off > b.length - (length - 1)) {
            return "";
        }
        return new String(b, off, length - 1);
    }

    protected int getOrientation() {
        // These getters read mDataSet, which only toParsing fills; ExifParseAll reports through
        // cAoExifInfo instead.
        return mDataSet.mOrientation;
    }

    protected String getDateTime() {
        return mDataSet.mDateTime;
    }

    protected int getDuration() {
        return mDataSet.mDuration;
    }

    protected int getFileType() {
        return mDataSet.mFileType;
    }

    protected int getUnfoldMode() {
        return mDataSet.mUnfoldMode;
    }

    /**
     * Writes x, y and z as numerator/denominator pairs into slots 0 to 5 of a caller-supplied
     * array of at least six entries, throwing for null or a shorter array.
     */
    protected void getGsensorInfo(int[] int_array) {
        if (int_array == null) {
            throw new RuntimeException("output array is null");
        }

        if (int_array.length < 6) {
            throw new RuntimeException("the length of output array is not enough");
        }

        int_array[0] = mDataSet.m_Gsensor_x_numerator;
        int_array[1] = mDataSet.m_Gsensor_x_denominator;
        int_array[2] = mDataSet.m_Gsensor_y_numerator;
        int_array[3] = mDataSet.m_Gsensor_y_denominator;
        int_array[4] = mDataSet.m_Gsensor_z_numerator;
        int_array[5] = mDataSet.m_Gsensor_z_denominator;
    }

    protected String getModelName() {
        return mDataSet.mModelName;
    }

    protected short getEISDepression() {
        return mDataSet.mEIS_Depression;
    }

    protected short getEISMargin() {
        return mDataSet.mEIS_Margin;
    }

    protected int getCameraMode() {
        return mDataSet.mCameraMode;
    }

    protected int getVRMode() {
        return mDataSet.mVRMode;
    }

    /**
     * Holds toParsing's results; the defaults are what the getters return for tags never found.
     */
    private class dataSet {
        int mOrientation = 0;
        String mDateTime = "";
        String mModelName = "";
        int mDuration = 0;
        int mFileType = 0;
        int mUnfoldMode = 0;
        int m_Gsensor_x_numerator = 0;
        int m_Gsensor_x_denominator = 0;
        int m_Gsensor_y_numerator = 0;
        int m_Gsensor_y_denominator = 0;
        int m_Gsensor_z_numerator = 0;
        int m_Gsensor_z_denominator = 0;
        short mEIS_Depression = 0;
        short mEIS_Margin = 0;
        int mCameraMode = 0;
        int mVRMode = 0;
    }

    /**
     * Holds length - 1, the index of the last byte, not the length itself.
     */
    private long mFileSize=0l;
    /**
     * Reads the EXIF data of a JPEG file by seeking through it, falling back to the video atom
     * scan when the model count is out of range. Offsets assume the APP1 segment directly follows
     * SOI, which puts the TIFF header at file offset 12. Returns null for a file that cannot be
     * opened, for files of one byte or less, or when closing the file fails.
     */
    public cAoExifInfo ExifParseAll(String path)
    {
        // A fresh result object each call, so values from earlier files do not carry into the
        // return value, though the parser's own fields do.
        mAoExifInfo = new cAoExifInfo();
        byte[] temp = new byte[4];
        byte[] tempA = new byte[8];

        File src=new File(path);
        try{
            mFileHandler = new RandomAccessFile(src, "r");
            try{
                // A file of 0 or 1 bytes gives 0 or less and returns null. If length() throws, the
                // field keeps whatever value an earlier call left.
                mFileSize = mFileHandler.length()-1;
                if( 0>= mFileSize ){
                    mFileHandler.close();
                    return null;
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }catch(FileNotFoundException e){
            e.printStackTrace();
            return null;
        }
        try{
            // Seek and read failures are only printed; on failure tempA stays all zero, which
            // falls through to the little-endian default below.
            mFileHandler.seek(Header_Len);
        }catch(IOException e){
            e.printStackTrace();
        }
        try{
            mFileHandler.read(tempA);
        }catch(IOException e){
            e.printStackTrace();
        }
        System.arraycopy(tempA, 0, temp, 0, temp.length);

        // Builds the two bytes low-first, so both "II" and "MM" marks compare against their
        // doubled ASCII codes; any other pair is treated as little-endian.
        int byteOrder = ((temp[1] << 8)+temp[0]) ;
        if (byteOrder== 0x4d4d ){
            bLittleEndian = false;
        }
        else if( byteOrder== 0x4949 ){
            bLittleEndian = true;
        }
        else {
            bLittleEndian = true;
        }

        // IFD0 is assumed to start at TIFF offset 8, which is file offset 20; the entry count sits
        // there and the first entry begins 2 bytes later.
        int exif_first_ifd_addr= Header_Len + 8;
        mAofTiffHeaderAddr=exif_first_ifd_addr;

        int ifd_1st_entry_total=Get2ByteValue(exif_first_ifd_addr);
        int ifd_1st_exif_offset=0;

        int addr=exif_first_ifd_addr+2;
        int value=0;
        int format_count=0;

        for(int i=0; i <ifd_1st_entry_total ;i++){
            // 0x8769 is EXIF IFD
            // 0x0110 is TAG_MODEL_NAME
            value=Get2ByteValue(addr);
            if( TAG_EXIF_IFD == value ){
                // The Exif IFD pointer is TIFF-relative; Header_Len is added when it is used
                // below.
                ifd_1st_exif_offset = GetValueAtOffsetField(addr+Tag_Offset_Field_Pos);
            }else if( TAG_MODEL_NAME ==value ){
                int field_addr=addr+4; // skip tag and type

                format_count=GetValueAtOffsetField(field_addr);
                // A model count of 0 or below, or above 200, is taken to mean this is not a JPEG
                // in the expected layout. The file is closed and the atom scan fills mAoExifInfo
                // instead.
                if( format_count >200 || format_count<=0 ){
                    try{ mFileHandler.close(); }catch(IOException e){ e.printStackTrace(); }
                    VideoParser2GetExifInfo(path);
                    return mAoExifInfo;
                }
                field_addr+=4;
                int model_addr = GetValueAtOffsetField(field_addr);

                // The model string offset is TIFF-relative, so adding 12 gives its file position.
                model_addr = Header_Len+model_addr;

                byte[] model_bytes = new byte[format_count];

                try{
                    mFileHandler.seek(model_addr);
                }catch(IOException e){
                    e.printStackTrace();
                }
                try{
                    mFileHandler.read(model_bytes);
                }catch(IOException e){
                    e.printStackTrace();
                }
                // All format_count bytes are decoded, so the NUL terminator stays in the string;
                // contains() below still matches the model text.
                mModelName = byte2string(model_bytes);
                mModelName= mModelName.toLowerCase(Locale.ENGLISH);
                mAoExifInfo.mModelName=mModelName;

                // S-1, SL or AZ: the video time is stored at the end of the file
                if( mModelName.contains("s-1")||mModelName.contains("sl")||mModelName.contains("az") ){
                    // Reads the last 8 bytes of the file. For a 1000-byte file, mFileSize is 999
                    // and the seek goes to 992. These models return here with only the model name
                    // and video time filled in.
                    mVideoTime=GetVideoTimeFromThm(mFileSize-8+1);
                    mAoExifInfo.mVideoTime=mVideoTime;

                    Log.i(TAG,"aa mVideoTime:"+mVideoTime);
                    try{ mFileHandler.close(); }catch(IOException e){ e.printStackTrace(); }
                    return mAoExifInfo;
                }
            }
            addr+=12;
        }

        // IFD offsets are relative to the TIFF header at byte 12
        int sub_ifd_addr = ifd_1st_exif_offset+ Header_Len;

        // Walks the Exif sub-IFD looking for the maker note; if none is found, ifd_1st_exif_offset
        // keeps the Exif IFD offset.
        int num=Get2ByteValue(sub_ifd_addr);
        sub_ifd_addr+=2;

        for (int i = 0; i <num; i++) {
            value=Get2ByteValue(sub_ifd_addr);
            if( TAG_MAKER_NOTE == value ){
                sub_ifd_addr+=Tag_Offset_Field_Pos;
                ifd_1st_exif_offset = GetValueAtOffsetField(sub_ifd_addr);
            }
            sub_ifd_addr+=12;
        }

        // File offset of the maker note start; G-sensor and calibration offsets below are relative
        // to it.
        mAofTiffHeaderAddr = Header_Len+ifd_1st_exif_offset;

        // Skips the 8-byte maker note header to reach the entry count; the first entry follows 4
        // bytes later, the same layout ParseMakerNoteIFD uses.
        sub_ifd_addr = mAofTiffHeaderAddr+8; //skip exif header and offset
        num=Get2ByteValue(sub_ifd_addr);

        sub_ifd_addr+=4;

        for (int i = 0; i <num; i++) {
            value=Get2ByteValue(sub_ifd_addr);
            if( value == TAG_DISPLAY_MODE ){
                // get displaymode value
                mUnfoldMode = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                mAoExifInfo.mUnfoldMode=mUnfoldMode;
                Log.i(TAG,"mUnfoldMode:"+mUnfoldMode);

            }
            else if( value == TAG_G_SENSOR ){

                // get Gsensor offset address
                mGSensor_Offset = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                // The six G-sensor values are read from consecutive 4-byte slots as x, y and z
                // numerator/denominator pairs and appended to GSensorData; they are not put into
                // mAoExifInfo.
                mGSensorDataAddr = mGSensor_Offset+ mAofTiffHeaderAddr;

                int gsensor_x_num = GetValueAtOffsetField(mGSensorDataAddr+0);
                int gsensor_x_den = GetValueAtOffsetField(mGSensorDataAddr+4);
                GSensorData.add(gsensor_x_num);
                GSensorData.add(gsensor_x_den);

                int gsensor_y_num = GetValueAtOffsetField(mGSensorDataAddr+8);
                int gsensor_y_den = GetValueAtOffsetField(mGSensorDataAddr+12);
                GSensorData.add(gsensor_y_num);
                GSensorData.add(gsensor_y_den);

                int gsensor_z_num = GetValueAtOffsetField(mGSensorDataAddr+16);
                int gsensor_z_den = GetValueAtOffsetField(mGSensorDataAddr+20);
                GSensorData.add(gsensor_z_num);
                GSensorData.add(gsensor_z_den);
            }
            else if( value == TAG_CAMERA_MODE ){
                mCameraMode = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                mAoExifInfo.mCameraMode=mCameraMode;

                Log.i(TAG,"mCameraMode:"+mCameraMode);
            }
            else if( value == TAG_VR_MODE ){
                mVRMode = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                mAoExifInfo.mVRMode=mVRMode;

                Log.i(TAG,"mVRMode:"+mVRMode);
            }
            else if( value == TAG_PITCH_LENSB ){
                mCalibration_Offset = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                mCalibrationDataAddr = mCalibration_Offset+ mAofTiffHeaderAddr;

                mPitchOfLensB = GetValueAtOffsetField(mCalibrationDataAddr+0);
                // The pitch rational is stored as numerator and denominator. For example, 1500
                // over 100 gives a pitch of 15.0, and the 100 is kept as the divisor for the later
                // calibration tags.
                mPitchOfLensB_deno = GetValueAtOffsetField(mCalibrationDataAddr+4);
                mPitchOfLensB/=mPitchOfLensB_deno;
                mAoExifInfo.mPitch=mPitchOfLensB;
                Log.i(TAG,"mPitchOfLensB:"+mPitchOfLensB+"/"+ mPitchOfLensB_deno);
            }
            else if( value == TAG_YAW_LENSB ){
                mCalibration_Offset = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                mCalibrationDataAddr = mCalibration_Offset+ mAofTiffHeaderAddr;

                mYawOfLensB = GetValueAtOffsetField(mCalibrationDataAddr+0);

                // Only a numerator is stored for yaw; it is divided by the pitch denominator, so
                // 300 with a denominator of 100 gives 3.0.
                mYawOfLensB/=mPitchOfLensB_deno;
                mAoExifInfo.mYaw=mYawOfLensB;
                Log.i(TAG,"mYawOfLensB:"+mYawOfLensB);
            }
            else if( value == TAG_ROLL_LENSB ){
                mCalibration_Offset = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                mCalibrationDataAddr = mCalibration_Offset+ mAofTiffHeaderAddr;

                mRollOfLensB = GetValueAtOffsetField(mCalibrationDataAddr+0);

                mRollOfLensB/=mPitchOfLensB_deno;
                mAoExifInfo.mRoll=mRollOfLensB;
                Log.i(TAG,"mRollOfLensB:"+mRollOfLensB);
            }
            else if( value == TAG_XOFFSET_LENSB ){
                mCalibration_Offset = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                mCalibrationDataAddr = mCalibration_Offset+ mAofTiffHeaderAddr;

                mXOffsetOfLensB = GetValueAtOffsetField(mCalibrationDataAddr+0);
                mXOffsetOfLensB/=mPitchOfLensB_deno;
                mAoExifInfo.mCenterX=mXOffsetOfLensB;
                Log.i(TAG,"mXOffsetOfLensB:"+mXOffsetOfLensB);
            }
            else if( value == TAG_YOFFSET_LENSB ){
                mCalibration_Offset = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                mCalibrationDataAddr = mCalibration_Offset+ mAofTiffHeaderAddr;

                mYOffsetOfLensB = GetValueAtOffsetField(mCalibrationDataAddr+0);

                mYOffsetOfLensB/=mPitchOfLensB_deno;
                mAoExifInfo.mCenterY=mYOffsetOfLensB;
                Log.i(TAG,"mYOffsetOfLensB:"+mYOffsetOfLensB);
            }
            else if( value == TAG_RADIUS_LENSB ){
                mCalibration_Offset = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                mCalibrationDataAddr = mCalibration_Offset+ mAofTiffHeaderAddr;

                mRadiusOfLensB = GetValueAtOffsetField(mCalibrationDataAddr+0);

                mRadiusOfLensB/=mPitchOfLensB_deno;
                mAoExifInfo.mRadius=mRadiusOfLensB;
                Log.i(TAG,"mRadiusOfLensB:"+mRadiusOfLensB);
            }
            else if( value == TAG_FILE_TYPE ){
                mFileType = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                mAoExifInfo.mFileType=mFileType;
                Log.i(TAG,"mFileType:"+mFileType);
            }
            else if( value == TAG_VIDEO_DURATION ){
                mVideoTime = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                mAoExifInfo.mVideoTime=mVideoTime;
                Log.i(TAG,"bb mVideoTime:"+mVideoTime);
            }
            else if( value == TAG_EIS_DEPRESSION){
                mEIS_Depression = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                // Masked to 16 bits but kept as an int, so 0xFFFE is stored as 65534 here, where
                // toParsing's short cast would give -2.
                mEIS_Depression=mEIS_Depression&0xFFFF;
                mAoExifInfo.mEIS_Depression=mEIS_Depression;
                Log.i(TAG,"bb mEIS_Depression:"+mEIS_Depression);
            }
            else if(value == TAG_EIS_MARGIN){
                mEIS_Margin = GetValueAtOffsetField(sub_ifd_addr+Tag_Offset_Field_Pos);
                mEIS_Margin=mEIS_Margin&0xFFFF;
                mAoExifInfo.mEIS_Margin=mEIS_Margin;
                Log.i(TAG,"bb mEIS_Margin:"+mEIS_Margin);
            }
            sub_ifd_addr+=12;
        }
        if (mFileHandler != null) {
            try {
                mFileHandler.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                // A failed close discards the collected result and returns null.
                return null;
            }
        }
        return mAoExifInfo;
    }

    /**
     * Reads one 16-bit value from the open file in bLittleEndian order and accepts offsets 0
     * through mFileSize - 2. For a 100-byte file, offset 97 is read and offset 98 returns 0. Eight
     * bytes are read, but only the first two are used.
     */
    private int Get2ByteValue(int offsetAddr){
        byte[] temp = new byte[4];
        byte[] tempA = new byte[8];
        if( (offsetAddr+1)<mFileSize && offsetAddr>=0 ){
            try{
                mFileHandler.seek(offsetAddr);
            }catch(IOException e){
                e.printStackTrace();
            }
            try{
                mFileHandler.read(tempA);
            }catch(IOException e){
                e.printStackTrace();
            }
            temp[0] = tempA[0];
            temp[1] = tempA[1];
            if( bLittleEndian==true ){
                return (((temp[1] & 0xFF) << 8) + (temp[0] & 0xFF));
            }else{
                return (((temp[0] & 0xFF) << 8) + (temp[1] & 0xFF));
            }

        }
        return 0;
    }
    /**
     * Does no range check. A seek beyond the end is allowed by RandomAccessFile and the read then
     * gets nothing, so the freshly zeroed tempA decodes to 0. A read that ends partway leaves its
     * missing high-order bytes zero.
     */
    private int GetValueAtOffsetField(int offsetAddr) {

        int[] result = new int[4];
        byte[] temp = new byte[4];
        byte[] tempA = new byte[8];

        try {
            mFileHandler.seek(offsetAddr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mFileHandler.read(tempA);
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.arraycopy(tempA, 0, temp, 0, temp.length);

        result[0] = temp[0];
        result[1] = temp[1];
        result[2] = temp[2];
        result[3] = temp[3];

        if (bLittleEndian == true) {
            return ((result[3] & 0xFF) << 24) + ((result[2] & 0xFF) << 16)
                    + ((result[1] & 0xFF) << 8) + (result[0] & 0xFF);
        } else {
            return ((result[0] & 0xFF) << 24) + ((result[1] & 0xFF) << 16)
                    + ((result[2] & 0xFF) << 8) + (result[3] & 0xFF);
        }
    }

    public String byte2string(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch is only a formality
            // for the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads an 8-byte trailer at the given file position: bytes 4 to 7 name the container type,
     * and bytes 0 to 3 hold the time as a little-endian int.
     */
    private int GetVideoTimeFromThm(long videoTimeAddr)
    {
        byte[] temp = new byte[4];
        byte[] tempA1 = new byte[8];

        String typeTag="";

        try{
            mFileHandler.seek(videoTimeAddr);
        }catch(IOException e){
            e.printStackTrace();
        }
        try{
            mFileHandler.read(tempA1);
        }catch(IOException e){
            e.printStackTrace();
        }

        System.arraycopy(tempA1, 4, temp, 0, temp.length);
        // trim() strips leading and trailing characters up to and including the space, NUL among
        // them, so a padded three-letter type still matches. Any other type returns 0.
        typeTag= byte2string(temp).trim();
        if (typeTag.equals("mov") || typeTag.equals("mp4")) {
            System.arraycopy(tempA1, 0, temp, 0, temp.length);
            return byte2int(temp,0);
        }
        return 0;
    }

    /**
     * Always little-endian, with each byte masked to avoid sign extension.
     */
    public int byte2int(byte[] res, int offset) {
        int[] result = new int[4];
        result[0] = res[offset + 0] & 0xFF;
        result[1] = res[offset + 1] & 0xFF;
        result[2] = res[offset + 2] & 0xFF;
        result[3] = res[offset + 3] & 0xFF;
        return (result[0]) | (result[1] << 8) | (result[2] << 16)
                | (result[3] << 24);
    }
    /**
     * Walks top-level atoms from offset 0, stepping into moov and udta, and reads known leaf atoms
     * into mAoExifInfo, which must already exist, as ExifParseAll ensures before calling. It
     * relies on its own file handle and leaves mFileHandler alone.
     */
    public void VideoParser2GetExifInfo(String path)
    {
        byte[] temp = new byte[4];
        byte[] tempA = new byte[8];
        File src=new File(path);
        RandomAccessFile videoFile = null;

        try{
            videoFile = new RandomAccessFile(src, "r");
            try
            {
                // Like mFileSize, this is the last byte index; a file of 0 or 1 bytes returns at
                // once and the finally block closes it.
                long fileSize= videoFile.length()-1;

                if( 0>= fileSize ){
                    return;
                }


                long atom_addr = 0;
                long atom_size=0;
                String atom_code="";
                long udta_max_addr=0;

                while(true)
                {
                    // Each atom header holds a 4-byte big-endian size followed by a 4-byte type.
                    videoFile.seek(atom_addr);
                    videoFile.read(tempA);
                    System.arraycopy(tempA, 0, temp, 0, temp.length);

                    // Size 1 means a 64-bit size follows the type.
                    atom_size=byte2long(temp,0,false);
                    if(atom_size==1){ videoFile.seek(atom_addr + 8); atom_size=videoFile.readLong(); }

                    System.arraycopy(tempA, 4, temp, 0, temp.length);
                    // Types are matched with contains() on the decoded 4-byte code, so each check
                    // needs all four characters, spaces and underscores included.
                    atom_code=byte2string(temp);

                     if(atom_code.contains("moov") || atom_code.contains("udta"))
                     {
                         // container atom: step into it
                         atom_addr+=8;
                         // Container atoms are entered by skipping only their 8-byte header. Once
                         // inside udta, udta_max_addr is set from the address after that header
                         // plus the udta size and ends the scan.
                         if(atom_code.contains("udta")) udta_max_addr = atom_addr + atom_size;
                     }
                     else
                     {
                         // A size below 8 also covers 0, which would otherwise leave atom_addr
                         // unchanged and loop forever.
                         if (atom_size < 8) {
                             Log.i(TAG, "exit! invalid atom size:" + atom_size);
                             return ;
                         }
                         if(atom_code.contains("m cm"))//camera mode
                         {
                             // Each recognised leaf atom's payload starts right after its 8-byte
                             // header; eight payload bytes are read.
                             videoFile.seek(atom_addr + 8);
                             videoFile.read(tempA);
                             System.arraycopy(tempA, 0, temp, 0, temp.length);
                             // Camera mode and VR mode are the first 2 payload bytes, big-endian.
                             mCameraMode = Get2ByteValue(temp,0,false);
                             mAoExifInfo.mCameraMode = mCameraMode;
                             Log.i(TAG, "video mCameraMode:" + mCameraMode);
                        }
                         else if(atom_code.contains("m vr"))//VR mode
                        {
                            videoFile.seek(atom_addr + 8);
                             videoFile.read(tempA);
                             System.arraycopy(tempA, 0, temp, 0, temp.length);
                             mVRMode = Get2ByteValue(temp,0,false);
                             mAoExifInfo.mVRMode = mVRMode;
                             Log.i(TAG, "video mVRMode:" + mVRMode);
                        }
                         else if(atom_code.contains("ptch"))//ptch
                        {
                            videoFile.seek(atom_addr + 8);
                             videoFile.read(tempA);
                             System.arraycopy(tempA, 0, temp, 0, temp.length);
                             // The pitch payload holds two big-endian ints, numerator and
                             // denominator, and the denominator is kept for the atoms that follow.
                             mPitchOfLensB = byte2int(temp,0,false);

                             System.arraycopy(tempA, 4, temp, 0, temp.length);
                             mPitchOfLensB_deno = byte2int(temp,0,false);
                             mPitchOfLensB/=mPitchOfLensB_deno;
                             mAoExifInfo.mPitch=mPitchOfLensB;
                             Log.i(TAG, "video mPitchOfLensB:" + mPitchOfLensB + "/"+ mPitchOfLensB_deno);
                        }
                         else if(atom_code.contains("_yaw"))//yaw
                        {
                            videoFile.seek(atom_addr + 8);
                             videoFile.read(tempA);
                             System.arraycopy(tempA, 0, temp, 0, temp.length);
                             // As in the EXIF path, yaw, roll, the centre offsets and the radius
                             // divide by the last pitch denominator, so a ptch atom must come
                             // first.
                             mYawOfLensB = byte2int(temp,0,false);
                             mYawOfLensB/=mPitchOfLensB_deno;
                             mAoExifInfo.mYaw=mYawOfLensB;
                             Log.i(TAG, "video mYawOfLensB:" + mYawOfLensB);
                        }
                         else if(atom_code.contains("roll"))//roll
                        {
                            videoFile.seek(atom_addr + 8);
                             videoFile.read(tempA);
                             System.arraycopy(tempA, 0, temp, 0, temp.length);
                             mRollOfLensB = byte2int(temp,0,false);
                             mRollOfLensB/=mPitchOfLensB_deno;
                             mAoExifInfo.mRoll=mRollOfLensB;
                             Log.i(TAG, "video mRollOfLensB:" + mRollOfLensB);
                        }
                         else if(atom_code.contains("_cx_"))//cx
                        {
                            videoFile.seek(atom_addr + 8);
                             videoFile.read(tempA);
                             System.arraycopy(tempA, 0, temp, 0, temp.length);
                             mXOffsetOfLensB = byte2int(temp,0,false);
                             mXOffsetOfLensB/=mPitchOfLensB_deno;
                             mAoExifInfo.mCenterX=mXOffsetOfLensB;
                             Log.i(TAG, "video mXOffsetOfLensB:" + mXOffsetOfLensB);
                        }
                         else if(atom_code.contains("_cy_"))//cy
                        {
                            videoFile.seek(atom_addr + 8);
                             videoFile.read(tempA);
                             System.arraycopy(tempA, 0, temp, 0, temp.length);
                             mYOffsetOfLensB = byte2int(temp,0,false);
                             mYOffsetOfLensB/=mPitchOfLensB_deno;
                             mAoExifInfo.mCenterY=mYOffsetOfLensB;
                             Log.i(TAG, "video mYOffsetOfLensB:" + mYOffsetOfLensB);
                        }
                         else if(atom_code.contains("rads"))//radius
                        {
                            videoFile.seek(atom_addr + 8);
                             videoFile.read(tempA);
                             System.arraycopy(tempA, 0, temp, 0, temp.length);
                             mRadiusOfLensB = byte2int(temp,0,false);
                             mRadiusOfLensB/=mPitchOfLensB_deno;
                             mAoExifInfo.mRadius=mRadiusOfLensB;
                             Log.i(TAG, "video mRadiusOfLensB:" + mRadiusOfLensB);
                        }
                         else if(atom_code.contains("_gps"))//GPSTag
                        {
                            videoFile.seek(atom_addr + 8);
                             videoFile.read(tempA);
                             System.arraycopy(tempA, 0, temp, 0, temp.length);
                             // The GPS value is stored as a raw big-endian int, with no division.
                             mGPSTag = byte2int(temp,0,false);

                             mAoExifInfo.mGPSTag=mGPSTag;
                             Log.i(TAG, "video mGPSTag:" + mGPSTag);
                        }
                         // Steps over the whole atom, header included, to the next sibling.
                         atom_addr+=atom_size;
                     }

                     // Stops once the scan reaches the udta bound, so atoms after user data are
                     // never examined.
                     if( atom_addr>=udta_max_addr && udta_max_addr!=0 )
                     {
                         Log.i(TAG,"return! atom_addr:"+atom_addr+" udta_max_addr:"+udta_max_addr);
                         return ;
                     }
                     // Also stops at the last byte index so the header read never starts past the
                     // end of the file.
                     if( atom_addr>=fileSize ){
                         Log.i(TAG,"exit! atom_addr exceed file length");
                         return ;
                    }
                 }
             } catch (IOException ex) {
                 ex.printStackTrace();
             }
             finally {
                 if (videoFile != null) {
                     try {
                         videoFile.close();
                     } catch (IOException e) {
                     }
                 }
             }

        }catch(FileNotFoundException e){
            e.printStackTrace();
        }finally {
            // The handle may already be closed by the inner finally; a second close of a
            // RandomAccessFile has no effect.
            if (videoFile != null) {
                try {
                    videoFile.close();
                } catch (IOException e) {
                }
            }
        }
        return ;
    }

    /**
     * Returns a long so that a 32-bit atom size with its top bit set stays positive: bytes 80 00
     * 00 10 read big-endian give 2147483664.
     */
    public long byte2long(byte[] res, int offset,boolean littleEndian) {
        byte[] result = new byte[4];
        result[0] = res[offset + 0];
        result[1] = res[offset + 1];
        result[2] = res[offset + 2];
        result[3] = res[offset + 3];
        if( littleEndian==true ){
            return ((long) (result[3] & 0xFF) << 24)
                    + ((result[2] & 0xFF) << 16)
                    + ((result[1] & 0xFF) << 8)
                    + (result[0] & 0xFF);
        }
        else
        {
            return ((long) (result[0] & 0xFF) << 24)
                  + ((result[1] & 0xFF) << 16)
                  + ((result[2] & 0xFF) << 8)
                  + (result[3] & 0xFF);
        }
    }
    /**
     * Decodes bytes 0 to 3 of the array whatever the offset argument is; callers here pass 0 after
     * copying the bytes into a 4-byte array.
     */
    public int byte2int(byte[] result, int offset,boolean littleEndian) {
        if( littleEndian==true ){
            return ((result[3] & 0xFF) << 24)
                    + ((result[2] & 0xFF) << 16)
                    + ((result[1] & 0xFF) << 8)
                    + (result[0] & 0xFF);
        }
        else
        {
              return ((result[0] & 0xFF) << 24)
                  + ((result[1] & 0xFF) << 16)
                  + ((result[2] & 0xFF) << 8)
                  + (result[3] & 0xFF);
        }
    }
    /**
     * Array overload used by the atom scan; it reads two bytes at offsetAddr in the given order,
     * with no bounds check.
     */
    private int Get2ByteValue(byte[] tempA, int offsetAddr,boolean littleEndian) {
        byte[] temp=new byte[2];

        temp[0] = tempA[offsetAddr];
        temp[1] = tempA[offsetAddr + 1];

        if( littleEndian==true ){
            return (((temp[1] & 0xFF) << 8) + (temp[0] & 0xFF));
        }
        else
        {
             return (((temp[0] & 0xFF) << 8) + (temp[1] & 0xFF));
        }
    }
}
