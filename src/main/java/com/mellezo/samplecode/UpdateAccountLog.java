/*
 * Builds one GET request with the log as query parameters and runs it off the UI thread. It
 * reports true only for a 2xx answer; any other status or any failure reports false.
 */
package com.mellezo.samplecode;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the user's account log (e-mail, venue, consent, media counts and original names) to the
 * media server's account-log script; accountLogUpdated tells the activity how it went.
 */
public class UpdateAccountLog extends AsyncTask<String, Void, Boolean> {

    String email = "";
    int supplier = 0;
    int gdpr = 0;
    int videos = 0;
    int photos = 0;
    String videoList = "";
    String photoList = "";
    /**
     * When true, the request goes to the local server base instead of the default one.
     */
    boolean bLocalServer = false;
    WeakReference<ThrillpicActivity> mActivity = null;

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String fileUrlToServer = "http://files.example/";
            if (bLocalServer) {
                fileUrlToServer = "http://192.168.1.20/";
            }
            // The text fields are URL-encoded, while the counts and flags go in as plain numbers.
            String fileUrl = Settings.server(fileUrlToServer) + "phpUpdateAccountLog.php/?email=" + encode(email)
                    + "&supplier=" + supplier + "&gdpr=" + gdpr + "&videos=" + videos + "&photos=" + photos
                    + "&videolist=" + encode(videoList) + "&photolist=" + encode(photoList);
            HttpURLConnection httpConnection = (HttpURLConnection) new URL(fileUrl).openConnection();
            // getResponseCode sends the request; the response body is never read.
            int status = httpConnection.getResponseCode();
            httpConnection.disconnect();
            return status >= 200 && status < 300;
        } catch (Exception e) {
            Log.e("Account Log", "" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * A null field is sent as an empty value.
     */
    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Because the reference is weak, the activity may be gone by now, and in that case the
        // result is dropped.
        if (mActivity != null && mActivity.get() != null) {
            mActivity.get().accountLogUpdated(success);
        }
    }
}
