/*
 * Turns progress messages from a background download into calls on the activity that started it.
 * Each message is a String array whose first entry is one of the PUBLISH_PROGRESS_TYPE tags and
 * whose remaining entries are its arguments. onProgressUpdate dispatches on the tag to
 * syncStarted, syncError, syncTotalFileSize, syncSoFar or syncFile. When the task ends,
 * onPostExecute reports bMoreAvailable and numberStillAvailable through syncComplete, and the
 * weakly held activity is checked before every report.
 */
package com.mellezo.samplecode;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

public class SyncFilesBaseTask extends AsyncTask<String, String, Long> {
    boolean bRunning = false;
    boolean bLocalServer = false;
    /**
     * Tags are matched by reference, not by equals, so a message must carry these very fields as
     * values[0].
     */
    static String PUBLISH_PROGRESS_TYPE_STARTED = "PUBLISH_PROGRESS_TYPE_STARTED";
    static String PUBLISH_PROGRESS_TYPE_EXCEPTION = "PUBLISH_PROGRESS_TYPE_EXCEPTION";
    static String PUBLISH_PROGRESS_TYPE_TOTAL_FILE_SIZE = "PUBLISH_PROGRESS_TYPE_TOTAL_FILE_SIZE";
    static String PUBLISH_PROGRESS_TYPE_PROGRESS = "PUBLISH_PROGRESS_TYPE_PROGRESS";
    static String PUBLISH_PROGRESS_TYPE_FILE_COMPLETE = "PUBLISH_PROGRESS_TYPE_FILE_COMPLETE";
    static String PUBLISH_PROGRESS_TYPE_NOT_ENOUGH_SPACE = "PUBLISH_PROGRESS_TYPE_NOT_ENOUGH_SPACE";
    String userCode = "";
    String supplierCode = "";
    String downloadPath = "";
    String appPath = "";
    boolean bGetPhotos = true;
    boolean bGetVideo = true;
    /**
     * Reported by onPostExecute; this class itself never changes them from false and 0.
     */
    boolean bMoreAvailable = false;
    int numberStillAvailable = 0;
    /**
     * Weak, so a running task does not keep a closed activity in memory; once the activity is
     * collected, updates and the final report are skipped.
     */
    WeakReference<ThrillpicActivity> mActivity = null;

    @Override
    protected Long doInBackground(String... strings) {
        // Does no work here and returns -1; onPostExecute does not use the result.
        return (long) -1;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Nothing to report once the activity has been collected.
        if (values == null || mActivity == null || mActivity.get() == null) {
            return;
        }

        if (values[0] == PUBLISH_PROGRESS_TYPE_STARTED) {
            mActivity.get().syncStarted();
        } else {
            // Every tag except STARTED needs an argument in values[1]; a shorter message is
            // dropped without any report.
            if (values.length < 2) {
                return;
            }

            if (values[0] == PUBLISH_PROGRESS_TYPE_EXCEPTION) {
                mActivity.get().syncError(values[1], bLocalServer);
            } else if (values[0] ==
                    PUBLISH_PROGRESS_TYPE_NOT_ENOUGH_SPACE) {
                // The localized not-enough-space text is put in front of the detail in values[1].
                mActivity.get().syncError(
                        mActivity.get().getResources()
                                .getString(R.string.download_not_enough_space) +
                                ": " + values[1], bLocalServer);
            } else if (values[0] ==
                    PUBLISH_PROGRESS_TYPE_TOTAL_FILE_SIZE) {
                // values[1] is the total size in bytes and values[2] an optional size already got
                // that defaults to 0. Both go to the activity in KiB, so that sizes above 2 GB fit
                // in an int. Long.valueOf throws NumberFormatException on text that is not a number.
                Integer totalSize = (int) (Long.valueOf(values[1]) / 1024);
                // Example: values[1] "5242880" and values[2] "1048576" give
                // syncTotalFileSize(5120, 1024).
                Integer alreadyGot = 0;
                if (values.length > 2) {
                    alreadyGot = (int) (Long.valueOf(values[2]) / 1024);
                }

                mActivity.get().syncTotalFileSize(totalSize,
                        alreadyGot);
            } else if (values[0] ==
                    PUBLISH_PROGRESS_TYPE_PROGRESS) {
                // in KiB, as the total size
                Long soFar = Long.valueOf(values[1]) / 1024;
                mActivity.get().syncSoFar(soFar);
            } else if (values[0] ==
                    PUBLISH_PROGRESS_TYPE_FILE_COMPLETE) {

                String serverCompleteFileName = values[1];
                // A completed file needs four entries: the tag, then the server name, local name
                // and original name; with only two or three entries, a missing-file-name error is
                // reported instead.
                if (values.length > 3) {
                    String localFileName = values[2];
                    String originalFileName = values[3];

                    mActivity.get()
                            .syncFile(serverCompleteFileName, localFileName,
                                    originalFileName);
                } else {
                    mActivity.get().syncError(mActivity.get()
                            .getResources()
                            .getString(R.string.download_missing_file_name), bLocalServer);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(final Long result) {
        Log.d("Download Task", "Downloaded Ended");

        // Reports whether more files remain and how many, whatever result holds.
        if (mActivity != null && mActivity.get() != null) {
            mActivity.get().syncComplete(bMoreAvailable,
                    numberStillAvailable);
        }
    }
}
