/*
 * Scans an MP4-style file's atom tree for camera metadata and returns it as an
 * AoMediaMetaDataInfo. ExifParseAll walks atoms from the start of the file. It steps into moov and
 * udta containers, skips other atoms by their size, and reads an 8-byte payload from each known
 * leaf atom. The parser's lens fields persist across calls on the shared instance, so a ptch
 * denominator read earlier is reused to scale later yaw, roll, centre and radius atoms. The byte
 * helpers decode unsigned or signed big- or little-endian integers from raw header and payload
 * bytes.
 */
package com.ao.sdk;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AoMediaMetaDataParser {
    private final String TAG = "AoMediaMetaDataParser";
    /**
     * Recreated at the start of each ExifParseAll call, so any value a file lacks keeps the
     * default of a new AoMediaMetaDataInfo.
     */
    private AoMediaMetaDataInfo mAoMediaMetaDataInfo = null;
    private static AoMediaMetaDataParser mMediaParser = null;
    /**
     * Raw numerators read from their atoms. mPitchOfLensB_deno is the divisor for all of them and
     * is set only by a ptch atom, so the other lens atoms are scaled by whichever ptch was read
     * last on this instance.
     */
    private float mPitchOfLensB=0, mPitchOfLensB_deno=0;
    private float mYawOfLensB=0;
    private float mRollOfLensB=0;
    private float mXOffsetOfLensB=0;
    private float mYOffsetOfLensB=0;
    private float mRadiusOfLensB=0;

    public AoMediaMetaDataParser() {
    }

    /**
     * Creates the shared parser on first use and returns that same instance, lens fields included,
     * until delInstance is called.
     */
    public static AoMediaMetaDataParser getInstance(){
        if( mMediaParser == null){
            mMediaParser = new AoMediaMetaDataParser();
        }
        return mMediaParser;
    }

    /**
     * Dropping the reference makes the next getInstance build a parser whose lens fields,
     * denominator included, start at 0.
     */
    public static void delInstance(){
        mMediaParser = null;
    }

    /**
     * Always returns the info object: an empty or one-byte file returns the fresh defaults at
     * once, and on an I/O error the exception is printed and whatever was parsed before it is
     * kept.
     */
    public AoMediaMetaDataInfo ExifParseAll(String file_path) {
        mAoMediaMetaDataInfo = new AoMediaMetaDataInfo(); //init class data
        byte[] atom_size_type = new byte[4];
        byte[] byte_data = new byte[8];
        File file = new File(file_path);
        RandomAccessFile rf = null;
        long file_length = 0;
        long atom_addr = 0, udta_max_addr = 0;
        String atom_type = null;

        try {
            rf = new RandomAccessFile(file, "r");
            // This is the offset of the last byte, not the length, so a one-byte file gives 0 and
            // returns early.
            file_length = rf.length() - 1;
            if ( file_length <= 0 ) {
                return mAoMediaMetaDataInfo;
            }

            while ( true ) {
                // atom_addr always points at an atom header: either the next sibling, or the first
                // child after a container.
                rf.seek(atom_addr);
                rf.read(byte_data);
                System.arraycopy(byte_data, 0, atom_size_type, 0, atom_size_type.length);
                // Each atom header is a big-endian 32-bit size followed by a 4-byte type. The size
                // counts the header itself; size 1 means a 64-bit size follows the type.
                long atom_size = byte2long(atom_size_type, 0, false);
                if ( atom_size == 1 ) {
                    // The 64-bit size sits right after the type at atom_addr + 8, and readLong
                    // reads it big-endian.
                    rf.seek(atom_addr + 8);
                    atom_size = rf.readLong();
                }
                System.arraycopy(byte_data, 4, atom_size_type, 0, atom_size_type.length);
                atom_type = byte2string(atom_size_type);

                Log.d(TAG, "#### atom size:" + atom_size + " atom name:" + atom_type);
                // The type string is decoded from exactly 4 bytes, so for ASCII types contains
                // matches only the exact name.
                if( atom_type.contains("moov") || atom_type.contains("udta") ) {
                    // container atoms: step into their children
                    atom_addr += 8;
                    if( atom_type.contains("udta")) {
                        // This is computed after the 8-byte step, so it is the end of the udta
                        // header plus atom_size. Only the last udta entered is kept, and once it
                        // is set the loop stops on reaching it.
                        udta_max_addr = atom_addr + atom_size; //max range count
                    }
                } else {
                    if( atom_type.contains("m cm")){
                        rf.seek(atom_addr+8);
                        rf.read(byte_data);
                        System.arraycopy(byte_data, 0, atom_size_type, 0, atom_size_type.length);
                        // The first two payload bytes are read as an unsigned big-endian value
                        // from 0 to 65535, so 00 02 gives 2.
                        mAoMediaMetaDataInfo.mCameraMode = Get2ByteValue(atom_size_type, 0, false);
                        Log.i(TAG, "parse end mCameraMode:" + mAoMediaMetaDataInfo.mCameraMode);
                    } else if( atom_type.contains("m vr") ){
                        rf.seek(atom_addr+8);
                        rf.read(byte_data);
                        System.arraycopy(byte_data, 0, atom_size_type, 0, atom_size_type.length);
                        mAoMediaMetaDataInfo.mVRMode = Get2ByteValue(atom_size_type, 0, false);
                        Log.i(TAG, "parse end mVRMode:" + mAoMediaMetaDataInfo.mVRMode);
                    } else if( atom_type.contains("ptch") ){
                        rf.seek(atom_addr+8);
                        rf.read(byte_data);
                        System.arraycopy(byte_data, 0, atom_size_type, 0, atom_size_type.length);
                        // The numerator is in payload bytes 0-3 and the denominator in bytes 4-7,
                        // so 00 00 01 2C and 00 00 00 64 give 300 / 100 = 3.0. byte2int is signed,
                        // so a value with its top bit set is negative.
                        mPitchOfLensB = byte2int(atom_size_type, 0,false);
                        Log.i(TAG, "parse end mPitchOfLensB:" + mPitchOfLensB);
                        System.arraycopy(byte_data, 4, atom_size_type, 0, atom_size_type.length);
                        mPitchOfLensB_deno = byte2int(atom_size_type, 0,false);
                        mAoMediaMetaDataInfo.mPitchOfLensB_deno = (int) mPitchOfLensB_deno;
                        Log.i(TAG, "parse end mPitchOfLensB_deno:" + mAoMediaMetaDataInfo.mPitchOfLensB_deno);
                        // This is float division, so a denominator of 0 gives infinity or NaN
                        // instead of throwing.
                        mAoMediaMetaDataInfo.mPitch = mPitchOfLensB/mPitchOfLensB_deno;
                        Log.i(TAG, "parse end mAoMediaMetaDataInfo.mPitch:" + mAoMediaMetaDataInfo.mPitch);
                    } else if( atom_type.contains("_yaw") ){
                        rf.seek(atom_addr+8);
                        rf.read(byte_data);
                        System.arraycopy(byte_data, 0, atom_size_type, 0, atom_size_type.length);
                        mYawOfLensB = byte2int(atom_size_type, 0,false);
                        // Uses the denominator from the latest ptch atom seen by this instance,
                        // which may come from an earlier file, or 0 if there was none.
                        mAoMediaMetaDataInfo.mYaw = mYawOfLensB/mPitchOfLensB_deno;
                        Log.i(TAG, "parse end mYaw:" + mAoMediaMetaDataInfo.mYaw);
                    } else if( atom_type.contains("roll") ){
                        rf.seek(atom_addr+8);
                        rf.read(byte_data);
                        System.arraycopy(byte_data, 0, atom_size_type, 0, atom_size_type.length);
                        mRollOfLensB = byte2int(atom_size_type, 0,false);
                        mAoMediaMetaDataInfo.mRoll = mRollOfLensB/mPitchOfLensB_deno;
                        Log.i(TAG, "parse end mRoll:" + mAoMediaMetaDataInfo.mRoll);
                    } else if( atom_type.contains("_cx_") ){
                        rf.seek(atom_addr+8);
                        rf.read(byte_data);
                        System.arraycopy(byte_data, 0, atom_size_type, 0, atom_size_type.length);
                        mXOffsetOfLensB = byte2int(atom_size_type, 0,false);
                        mAoMediaMetaDataInfo.mCenterX = mXOffsetOfLensB/mPitchOfLensB_deno;
                        Log.i(TAG, "parse end mCenterX:" + mAoMediaMetaDataInfo.mCenterX);
                    } else if( atom_type.contains("_cy_") ){
                        rf.seek(atom_addr+8);
                        rf.read(byte_data);
                        System.arraycopy(byte_data, 0, atom_size_type, 0, atom_size_type.length);
                        mYOffsetOfLensB = byte2int(atom_size_type, 0,false);
                        mAoMediaMetaDataInfo.mCenterY = mYOffsetOfLensB/mPitchOfLensB_deno;
                        Log.i(TAG, "parse end mCenterY:" + mAoMediaMetaDataInfo.mCenterY);
                    } else if( atom_type.contains("rads") ){
                        rf.seek(atom_addr+8);
                        rf.read(byte_data);
                        System.arraycopy(byte_data, 0, atom_size_type, 0, atom_size_type.length);
                        mRadiusOfLensB= byte2int(atom_size_type, 0,false);
                        mAoMediaMetaDataInfo.mRadius = mRadiusOfLensB/mPitchOfLensB_deno;
                        Log.i(TAG, "parse end mRadiusOfLensB:" + mAoMediaMetaDataInfo.mRadius);
                    }
                    // A size below 8 cannot cover its own header. Size 0 would leave atom_addr
                    // unchanged and reread the same atom forever, so parsing stops here.
                    if ( atom_size < 8 ) {
                        Log.i(TAG, "@@@@ exit !! invalid atom size:" + atom_size);
                        break;
                    }
                    atom_addr += atom_size;
                }

                // A udta_max_addr of 0 means no udta has been entered yet, so only the file-end
                // test applies.
                if ( atom_addr >= udta_max_addr && udta_max_addr != 0 ) {
                    Log.i(TAG, "@@@@ exit !! atom_addr:" + atom_addr + " udta_max_addr:" + udta_max_addr);
                    break;
                } else if ( atom_addr >= file_length ) {
                    Log.i(TAG, "@@@@ exit !! atom_addr exceed file length");
                    break;
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the file on the early return and after every caught
            // exception.
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return mAoMediaMetaDataInfo;
    }

    /**
     * <p/>
     * <p>
     * must 4 byte convert to long data
     * </p>
     *
     * @param bytes
     * @param off
     * @param is_little_endian
     *            return little endian or not
     * @return
     */
    public long byte2long(byte[] bytes, int off, boolean is_little_endian) {
        byte b0 = bytes[off];
        byte b1 = bytes[off + 1];
        byte b2 = bytes[off + 2];
        byte b3 = bytes[off + 3];
        // extend to int , prevent sign bit effect high b, so "&0xFF"
        if (is_little_endian == true) {
            // Casting the top byte to long keeps a set high bit from making the sum negative,
            // while the lower shifts stay within int range. For example, 00 01 00 00 gives 256
            // little-endian.
            return (((long) (b3 & 0xFF) << 24) + ((b2 & 0xFF) << 16)
                    + ((b1 & 0xFF) << 8) + (b0 & 0xFF));

        } else {
            // Big-endian: 00 00 01 00 gives 256, and 80 00 00 00 gives 2147483648.
            return (((long) (b0 & 0xFF) << 24) + ((b1 & 0xFF) << 16)
                    + ((b2 & 0xFF) << 8) + (b3 & 0xFF));

        }
    }

    /**
     * Decodes the 4 type bytes. UTF-8 is a charset every Java platform must support, so the
     * exception path is not expected to run.
     */
    public String byte2string(byte[] byte_string) {
        try{
            return new String(byte_string, "UTF-8");
        }catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * <p/>
     * <p>
     * must 4 byte convert to int data
     * </p>
     *
     * @param bytes
     * @param off
     * @param is_little_endian
     *            return little endian or not
     * @return
     */
    public int byte2int(byte[] bytes, int off, boolean is_little_endian) {
        // Reads bytes 0 to 3 whatever off is, and the callers here pass 0. The result is signed,
        // so FF FF FF FF gives -1 in either order.
        if (is_little_endian == true) {
            return ((bytes[3] & 0xFF) << 24) + ((bytes[2] & 0xFF) << 16)
                    + ((bytes[1] & 0xFF) << 8) + (bytes[0] & 0xFF);
        } else {
            return ((bytes[0] & 0xFF) << 24) + ((bytes[1] & 0xFF) << 16)
                    + ((bytes[2] & 0xFF) << 8) + (bytes[3] & 0xFF);
        }
    }

    //UTC time, count from january, 01, 1970
    public String GetDateTimeMillisSecond2String(long media_time, String format){
        // SimpleDateFormat(String) uses the default time zone and locale, so 0 with pattern yyyy
        // gives 1970 at or east of UTC but 1969 west of it.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(media_time));
    }

    /**
     * <p/>
     * <p>
     * must 2 byte convert to int data
     * </p>
     *
     * @param bytes
     * @param is_little_endian
     *            return little endian or not
     * @return
     */
    public int two_byte2int(byte[] bytes, boolean is_little_endian) {

        // Both bytes are masked, so the result is 0 to 65535; for example, 01 02 gives 258
        // big-endian and 513 little-endian.
        if (is_little_endian == true) {
            return ((bytes[1] & 0xFF) << 8) + (bytes[0] & 0xFF);
        } else {
            return ((bytes[0] & 0xFF) << 8) + (bytes[1] & 0xFF);
        }
    }

    private int Get2ByteValue(byte[] bytes, int off, boolean is_little_endian){
        byte b0 = bytes[off];
        byte b1 = bytes[off + 1];

        // Works like two_byte2int but starts at off, which lets callers read from any position in
        // a larger buffer.
        if (is_little_endian == true) {
            return ( ((b1 & 0xFF) << 8) + (b0 & 0xFF) );

        } else {
            return ( ((b0 & 0xFF) << 8) + (b1 & 0xFF) );

        }

    }

}
