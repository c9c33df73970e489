package com.mellezo.samplecode;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * This class is used by the background process to send a string to the
 * server's e-mail upload script.
 *
 */

public class SyncFilesUploadTask extends SyncFilesBaseTask
{

	String stringToUpload = "";
	String serverFileName = "";
	Settings settings = null;

	/**
	 * Sends stringToUpload for the user to the server.
	 * Returns 0 on success, otherwise -1.
	 */
	@Override
	protected Long doInBackground(String ... params)
	{

		// verify that there are some input parameters
		if (stringToUpload.length() == 0)
		{
			return (long) -1;
		}

		if (serverFileName.length() == 0)
		{
			return (long)-1;
		}

		if (settings == null)
		{
			return (long) -1;
		}

		if (!Settings.uploadForThisSupplier())
		{
			// this supplier code isn't for uploading results
			return (long) -1;
		}

		int nStatusOfUpload = 0;
		try
		{
			String fileUrlToServer = "http://files.example/";
			if (bLocalServer)
			{
				fileUrlToServer = "http://192.168.1.20/";
			}
			String fileUrl = Settings.server(fileUrlToServer) + "phpEmailUpload.php/?user=" + userCode + "&contents=" + URLEncoder.encode(stringToUpload, "UTF-8");
			URL url = new URL(fileUrl);
			URLConnection urlConnection = url.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
			nStatusOfUpload = httpConnection.getResponseCode();
			httpConnection.disconnect();
		}
		catch (Exception e)
		{
			// ignore this problem, there will be no upload this time
			e.printStackTrace();
			Log.e("Upload Task", "" + e.getLocalizedMessage());
		}

		if ((nStatusOfUpload >= 200) && (nStatusOfUpload <= 300))
		{
			// Success
			return (long)0;
		}
		else
		{
			// Failure
			return (long)-1;
		}

	}

	protected void onProgressUpdate(String ... progress)
	{
		super.onProgressUpdate(progress);
	}

	protected void onPostExecute(Long result)
	{
		if (result == (long)0)
		{
			// Indicate that the upload succeeded
			this.settings.setHaveUploadedEmailAddress(true);
		}
	}


}
