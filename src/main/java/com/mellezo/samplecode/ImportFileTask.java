/*
 * Brings a file from a content provider into the app in the background, using fields the caller
 * sets before execution: uri, fullFilePath, fileName, originalName, fileSize and the bCopy/bLink
 * switches. doInBackground rejects unset values, then reports through publishProgress string
 * arrays whose first element names the event: STARTED; for a copy, TOTAL_FILE_SIZE and then one
 * PROGRESS per read; and finally FILE_COMPLETE, NOT_ENOUGH_SPACE or EXCEPTION. A link writes the
 * URI text to fullFilePath instead of the bytes. If both switches are set, the copy runs first and
 * the link then overwrites the same path.
 */
package com.mellezo.samplecode;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImportFileTask extends SyncFilesBaseTask {

    boolean bCopy = false;
    boolean bLink = false;
    /**
     * Zero is rejected as unset, but a negative value passes the checks and skips the free-space
     * test.
     */
    long fileSize = 0;
    Uri uri = null;
    String fullFilePath = "";
    String fileName = "";
    String originalName = "";

    /**
     * Returns -1 when a required field is unset or space is short, and 0 otherwise, even after a
     * caught copy or link error, which is reported only as EXCEPTION progress.
     */
    @Override
    protected Long doInBackground(String... params) {

        // sanity checks
        if (mActivity == null) return (long) -1;
        if (fullFilePath.isEmpty()) return (long) -1;
        if (fileName.isEmpty()) return (long) -1;
        if (originalName.isEmpty()) return (long) -1;
        if (uri == null) return (long) -1;
        if (fileSize == 0) return (long) -1;

        String log_prepend = "Import Task";

        // update 'started'
        publishProgress(new String[]{PUBLISH_PROGRESS_TYPE_STARTED});

        // copy?
        if (bCopy) {

            InputStream is = null;
            DataInputStream dis = null;
            FileOutputStream fos = null;
            try {

                if (fileSize > 0) {

                    // check file size against available space remaining on device.
                    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

                    // require 50% more space than the file itself
                    float freeSpaceComparisonMultiplier = 1.5F;

                    // Available bytes are block size times free blocks, e.g. 4096 × 25,000 =
                    // 102,400,000; a 100,000,000-byte file needs 150,000,000, so this case reports
                    // NOT_ENOUGH_SPACE with the file size.
                    if ((freeSpaceComparisonMultiplier * fileSize) > bytesAvailable) {
                        publishProgress(new String[]{PUBLISH_PROGRESS_TYPE_NOT_ENOUGH_SPACE, String.valueOf(fileSize)});
                        return (long) -1;
                    }
                }

                publishProgress(new String[]{PUBLISH_PROGRESS_TYPE_TOTAL_FILE_SIZE, String.valueOf(fileSize)});

                // get stream
                is = mActivity.get().getContentResolver().openInputStream(uri);
                dis = new DataInputStream(is);

                // copy
                int bytesRead;
                byte[] buffer = new byte[1024];
                fos = new FileOutputStream(new File(fullFilePath));
                long copied = 0;
                // Each pass writes only bytesRead bytes, since the last read may fill less than
                // the 1024-byte buffer; the loop ends when read returns -1 at end of stream.
                while ((bytesRead = dis.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                    copied += bytesRead;

                    Log.d(log_prepend, Long.toString(copied));

                    // update progress
                    publishProgress(new String[]{PUBLISH_PROGRESS_TYPE_PROGRESS, Long.toString(copied)});
                }
                fos.close();
                dis.close();
                is.close();

                // done
                publishProgress(new String[]{PUBLISH_PROGRESS_TYPE_FILE_COMPLETE, fullFilePath, fileName, originalName});


            } catch (Exception e) {

                e.printStackTrace();
                Log.e(log_prepend, "" + e.getLocalizedMessage());
                publishProgress(new String[]{PUBLISH_PROGRESS_TYPE_EXCEPTION, "Error: " + e.getLocalizedMessage()});


                //close streams
                try {
                    // Each stream closes in its own try, so a failure closing one still lets the
                    // others close.
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception ex) {

                }
                try {
                    if (dis != null) {
                        dis.close();
                    }
                } catch (Exception ex) {

                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception ex) {

                }
            }
        }

        // link?
        if (bLink) {

            FileOutputStream fos = null;

            try {

                // write the uri from the content provider to our app.
                // for example  content://media/external/video/media/16683
                fos = new FileOutputStream(fullFilePath);
                // The file then holds the content URI as text, a reference to the media rather
                // than the media itself.
                fos.write(uri.toString().getBytes());

                // done
                publishProgress(new String[]{PUBLISH_PROGRESS_TYPE_FILE_COMPLETE, fullFilePath, fileName, originalName});


            } catch (Exception e) {

                Log.e("Import", "Error: " + e.getLocalizedMessage());
                publishProgress(new String[]{PUBLISH_PROGRESS_TYPE_EXCEPTION, "Error: " + e.getLocalizedMessage()});

            } finally {

                try {
                    // If the FileOutputStream constructor threw, fos is null here and the
                    // resulting exception is swallowed.
                    fos.close();
                } catch (Exception ex) {

                }
            }


        }

        return (long) 0;
    }
}
