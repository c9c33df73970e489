package com.mellezo.samplecode;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Downloads the media files for the user from the server into the download path,
 * reporting progress through publishProgress.
 */
public class SyncFilesDownloadTask extends SyncFilesBaseTask
{
	/**
	 * This is a container for the filenames so that it is easy to keep all the related
	 * information in memory as we sort through the files to decide which ones need to be downloaded
	 * from the server.
	 *
	 */
	protected class DownloadItem
	{
		/**
		 * This is name of the file as it will be stored on the local storage, it includes
		 * extra characters going into the name to indicate file length.
		 * It is not the same file name that is used to download from the server.
		 */
		String localFileName;
		/**
		 * This is the filename as used on the server
		 */
		String serverFileName;
		/**
		 * This is the server file name without its extension
		 */
		String originalFileName = "";
		/**
		 * This is the size in bytes of the file
		 */
		long fileSize;
		/**
		 * If the file was already in progress of downloading to the local storage, then this is how much was got,
		 * the download continues with the next byte
		 */
		long alreadyGot;
		/**
		 * This indicates that the file type is a photo
		 */
		boolean bPhoto;
		/**
		 * This indicates that the file is a video file
		 */
		boolean bVideo;
		/**
		 * This indicates that the file is a FIT data file
		 */
		boolean bFit;
		/**
		 * Default constructor just sets all values to empty, zero or false
		 */
		DownloadItem()
		{
			this.localFileName = "";
			this.serverFileName = "";
			this.originalFileName = "";
			this.fileSize = 0;
			this.alreadyGot = 0;
			this.bPhoto = false;
			this.bVideo = false;
			this.bFit = false;

		}

		/**
		 * Constructor that sets the local and server file name to the same name, and the size.
		 * This constructor is usually used for reviewing the local storage for existing files.
		 */
		DownloadItem(String filename, long fileSize)
		{
			this.localFileName = filename;
			this.serverFileName = filename;
			this.fileSize = fileSize;
		}
		/**
		 * Compares two DownloadItems just on local filename and size, if both equal then it returns true.
		 * @param compare
		 * @return
		 */
		public boolean equals(DownloadItem compare)
		{
			if ((this.localFileName.equals(compare.localFileName)) && (this.fileSize == compare.fileSize))
			{
				return true;
			}
			return false;

		}
	};

	/**
	 * Downloads the files using the paths, supplier code and user code held in the task fields.
	 * Returns -1 if a required value is missing or there is not enough space, otherwise 0.
	 */
	@Override
	protected Long doInBackground(String ... params)
	{
		publishProgress(PUBLISH_PROGRESS_TYPE_STARTED);

		// verify that there are some input parameters
		if (downloadPath.length() == 0)
		{
			return (long) -1;
		}

		if (appPath.length() == 0)
		{
			return (long)-1;
		}

		if (supplierCode.isEmpty())
		{
			return (long) -1;
		}

		InputStream in = null;
		FileOutputStream fos = null;
		DataInputStream dis = null;

		try
		{
			// Run through all the files under the app Path, add them to an array if they are an actual file
			// If they have a 0-length then delete them
			ArrayList<DownloadItem> localFiles = new ArrayList<DownloadItem>();
			loadFileArrays(appPath, localFiles);

			// Run through all the files under the download Path, these are the partially downloaded files
			ArrayList<DownloadItem> alreadyCopied = new ArrayList<DownloadItem>();
			loadFileArrays(downloadPath, alreadyCopied);

			ArrayList<DownloadItem> filesToCopy = new ArrayList<DownloadItem>();

			// Here we want to get the filenames from the server, the output is just the file names and the file sizes.
			String filesFromServer = getFileListFromServer();
			String[] listFilesFromServer = filesFromServer.split(",");

			// loop through the list of files on the server and put them into an array of objects based on the name and size of the file on the server.
			boolean bVideoLeft = true;
			int numberVideoLeftIgnored = 0;
			for (int i = 0; i < listFilesFromServer.length; i++)
			{
				// skip empty entries, the list is comma separated and may end with a comma
				// each entry is a name followed by the file size in brackets
				if (listFilesFromServer[i].trim().length() != 0)
				{
					// find the position of the opening bracket
					int openBracket = listFilesFromServer[i].indexOf("[");
					if (openBracket < 0)
					{
						// Invalid File name
						throw new Exception("No files (invalid filename format [");
					}

					// find the position of the closed bracket
					int closeBracket = listFilesFromServer[i].indexOf("]");
					if (closeBracket <= openBracket)
					{
						// Invalid File name
						throw new Exception("No files (invalid filename format ])");
					}

					// Note: the name of the file locally will not be the same as the name of the
					// file on the server.
					// now get the actual value between the brackets
					if (openBracket + 1 >= listFilesFromServer[i].length())
					{
						// Invalid File name
						throw new Exception("No files (invalid filename format [2)");
					}

					Long filesize = Long.parseLong(listFilesFromServer[i].substring(openBracket + 1, closeBracket));
					String origFilename = listFilesFromServer[i].substring(0, openBracket);

					// now check the file extension to make sure that the extension on the file
					// name matches what this app supports
					String origExt = "";
					if (origFilename.lastIndexOf(".") > 0)
					{
						// The extension always appears after the "." on a file, keep whatever value is after this
						origExt = origFilename.substring(origFilename.lastIndexOf(".")).toLowerCase();
					}

					// Good files have a file size and an extension in the list of extensions that we know about

					if (filesize > 0)
					{
						// Check that there is a file extension
						Boolean bMovFile = false;
						Boolean bMp4File = false;
						Boolean bAviFile = false;
						Boolean bMtsFile = false;
						Boolean bJpgFile = false;
						Boolean bGifFile = false;
						Boolean bFitFile = false;

						// check if the file is a movie file
						if (origExt.equals(".mov") && ((bGetVideo == true)))
						{
							bMovFile = true;
						}

						// check if the file is an mp4 movie
						if (origExt.equals(".mp4") && ((bGetVideo == true)))
						{
							bMp4File = true;
						}

						// check if the file is a avi format movie
						if (origExt.equals(".avi") && ((bGetVideo == true)))
						{
							bAviFile = true;
						}

						// check if the file is a mts format movie
						if (origExt.equals(".mts") && ((bGetVideo == true)))
						{
							bMtsFile = true;
						}

						// Check if the file is a photo file
						if (origExt.equals(".jpg") && (bGetPhotos))
						{
							bJpgFile = true;
						}

						// Check if the file is a gif file
						if (origExt.equals(".gif") && (bGetPhotos))
						{
							bGifFile = true;
						}

						if (origExt.equals(".squ") && (bGetVideo))
						{
							// this is a FIT data file
							bFitFile = true;
						}

						// If the file is any of these types then add the file to the download list.
						if (bMovFile || bJpgFile || bGifFile || bMp4File || bAviFile || bMtsFile || bFitFile)
						{
							// The local name starts with the filesize so that a file with the same name
							// but different contents still gets a different local name.
							String sLocalName = "F" + filesize.toString();

							// FIT files are named without the size
							if (bFitFile)
							{
								sLocalName = "F";
							}
							// the original name is kept without its extension
							String origNameNoExt = Utilities.removeFileExt(origFilename);
							sLocalName = sLocalName + "_" + origFilename.replaceAll(" ", "x").toLowerCase().replaceAll("_", "x");
							if (!new File(sLocalName).getName().equals(sLocalName))
							{
								// the local name must be a plain file name inside the download path
								throw new Exception("No files (invalid filename format /)");
							}

							// Setup this record in the download items list
							DownloadItem fileEntry = new DownloadItem(sLocalName, filesize);
							fileEntry.originalFileName = origNameNoExt;
							fileEntry.serverFileName = origFilename;
							fileEntry.bPhoto = bJpgFile || bGifFile;
							fileEntry.bVideo = bMovFile || bMp4File || bAviFile || bMtsFile;
							fileEntry.bFit = bFitFile;

							// check if the file is already present locally
							if (!isSameFilePresentInArray(fileEntry, localFiles))
							{
								if (fileEntry.bVideo)
								{
									boolean bDownload = true;
									if (bVideoLeft)
									{
										// only the first video found is downloaded this time
										bVideoLeft = false;
									}
									else
									{
										// the rest of the videos are counted as still available
										bDownload = false;
										numberVideoLeftIgnored++;
									}

									if (bDownload)
									{
										fileEntry.alreadyGot = howMuchOfFilePresentInArray(fileEntry, alreadyCopied);
										filesToCopy.add(fileEntry);
									}
								}
								else
								{
									// photo and FIT files have no limit on how many we download
									fileEntry.alreadyGot = howMuchOfFilePresentInArray(fileEntry, alreadyCopied);
									filesToCopy.add(fileEntry);
								}
							}
						}
					}

				}
			}

			if (numberVideoLeftIgnored > 0)
			{
				// there were videos left on the server that we did not download
				bMoreAvailable = true;
				this.numberStillAvailable = numberVideoLeftIgnored;
			}
			else
			{
				bMoreAvailable = false;
				this.numberStillAvailable = 0;
			}

			// Now we have all the files that we can download and they are in the
			// filesToCopy array, including some that may have already been partially
			// downloaded before this time. We want to be able to report:
			// a) total size
			// b) size of stuff already downloaded
			Long downloadSize = 0L;
			Long alreadyGot = 0L;
			for (int i = 0; i < filesToCopy.size(); i++)
			{
				downloadSize = downloadSize + filesToCopy.get(i).fileSize;
				alreadyGot = alreadyGot + filesToCopy.get(i).alreadyGot;
			}
			// indicate how much there is down from the server
			Long totalToDownload = downloadSize - alreadyGot;
			if (totalToDownload <= 0)
			{
				// there are no files to download for this user today
				throw new Exception("There are no media available");
			}

			// How much free space do we have, we need about 20% more than
			// what is still to be downloaded
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

			long freeSpaceOnSD = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
			if ((totalToDownload * 1.2F) > freeSpaceOnSD)
			{
				// indicate in the status panel that there is no room
				publishProgress(PUBLISH_PROGRESS_TYPE_NOT_ENOUGH_SPACE, downloadSize.toString());

				// no point in trying to do any more downloading
				return (long) -1;
			}
			else
			{
				// indicate to the calling object what the amount of data to download was and what needs to be downloaded
				publishProgress(PUBLISH_PROGRESS_TYPE_TOTAL_FILE_SIZE, downloadSize.toString(), alreadyGot.toString());
			}

			// From here it's just a matter of running through the files to copy array and
			// downloading everything.
			long nTotalDownloaded = 0;
			for (int i = 0; i < filesToCopy.size(); i++)
			{
				// set up the link to get the file for download
				URL url = null;
				if (bLocalServer)
				{
					String urlServer = getServerUrl() + "/phpGetLocalFile.php/?user=" + supplierCode + "/" + userCode + "&file=" + URLEncoder.encode(filesToCopy.get(i).serverFileName, "UTF-8") + "&start=" + Long.toString(filesToCopy.get(i).alreadyGot);
					if (filesToCopy.get(i).bPhoto)
					{
						urlServer = urlServer + "&type=photo";
					}

					if (filesToCopy.get(i).bVideo)
					{
						urlServer = urlServer + "&type=video";
					}
					if (filesToCopy.get(i).bFit)
					{
						urlServer = urlServer + "&type=video";
					}
					url = new URL(urlServer);
				}
				else
				{
					String urlServer = getServerUrl() + "/phpGetServerFile.php/?user=" + supplierCode + "/" + userCode + "&file=" + URLEncoder.encode(filesToCopy.get(i).serverFileName, "UTF-8") + "&start=" + Long.toString(filesToCopy.get(i).alreadyGot);
					url = new URL(urlServer);
				}

				String outFileName = downloadPath + File.separator + filesToCopy.get(i).localFileName;
				// if part of the file was already downloaded then just append to it
				boolean bAppendToFile = false;
				if (filesToCopy.get(i).alreadyGot > 0)
				{
					bAppendToFile = true;
				}

				in = url.openStream();
				dis = new DataInputStream(in);

				byte[] buffer = new byte[10240];
				int length;

				fos = new FileOutputStream(new File(outFileName), bAppendToFile);

				// total amount downloaded from this file
				long nThisDownload = 0;
				int nSinceLastCheckpoint = 0;
				while ((length = dis.read(buffer)) > 0)
				{
					fos.write(buffer, 0, length);

					// Update current positions as we go
					nTotalDownloaded = nTotalDownloaded + length;
					nThisDownload = nThisDownload + length;

					nSinceLastCheckpoint = nSinceLastCheckpoint + length;

					if (nSinceLastCheckpoint > 100 * 1024)
					{
						// report the total downloaded so far, including what was already got before
						publishProgress(PUBLISH_PROGRESS_TYPE_PROGRESS, Long.toString(nTotalDownloaded + alreadyGot));
						// every 100k close the output file and reopen it for appending
						nSinceLastCheckpoint = 0;
						fos.close();

						Thread.sleep(10);
						fos = new FileOutputStream(new File(outFileName), true);

					}
				}

				fos.close();
				dis.close();
				in.close();

				// now here the number of bytes total should equal the file size, FIT files are not checked
				long nDownloaded = nThisDownload + filesToCopy.get(i).alreadyGot;
				if (!filesToCopy.get(i).bFit && nDownloaded != filesToCopy.get(i).fileSize)
				{
					// the download failed, delete the file and stop the whole download
					File dfile = new File(outFileName);
					dfile.delete();

					if (bLocalServer)
					{
						String sError = String.format("Sorry, we had a problem downloading %s. Already Got: %d Downloaded: %d Expected: %d", filesToCopy.get(i).localFileName, filesToCopy.get(i).alreadyGot, nDownloaded, filesToCopy.get(i).fileSize);
						throw new Exception(sError);
					}
					else
					{
						throw new Exception("Sorry, we had a problem downloading. ");
					}
				}

				// indicate to the handler that a file download is complete
				publishProgress(PUBLISH_PROGRESS_TYPE_FILE_COMPLETE, outFileName, filesToCopy.get(i).localFileName, filesToCopy.get(i).originalFileName );

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("Download Task", "" + e.getLocalizedMessage());
			publishProgress(PUBLISH_PROGRESS_TYPE_EXCEPTION, "Error: " + e.getLocalizedMessage());
		}
		finally
		{
			try
			{
				if (fos != null)
					fos.close();
			}
			catch (Exception ee)
			{
			}
			try
			{
				if (dis != null)
					dis.close();
			}
			catch (Exception ee)
			{
			}
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception ee)
			{
			}
		}

		return (long) 0;
	}

	/**
	 * Returns the lower case extension of the file name including the ".",
	 * or an empty string if there is none.
	 */
	protected String fileExtension(String filename)
	{
		String ext = "";
		if (filename.lastIndexOf(".") > 0)
		{
			ext = filename.substring(filename.lastIndexOf(".")).toLowerCase();
		}

		return ext;
	}

	/**
	 * Tests whether a given file name is a movie file of the appropriate
	 * type, so that people can't just download any kind of file that's loaded
	 *
	 * .mp4, .mov, .avi and .mts are supported
	 * @param filename
	 * @return
	 */
	protected Boolean isVideoFile(String filename)
	{
		if (fileExtension(filename).equals(".mp4"))
		{
			return true;
		}

		if (fileExtension(filename).equals(".mov"))
		{
			return true;
		}

		if (fileExtension(filename).equals(".avi"))
		{
			return true;
		}

		if (fileExtension(filename).equals(".mts"))
		{
			return true;
		}

		return false;
	}

	/**
	 * Tests whether a given file name is a photo file of the appropriate
	 * type, so that people can't just download any kind of file that's loaded
	 *
	 * .jpg and .gif are supported
	 * @param filename
	 * @return
	 */
	protected Boolean isPhotoFile(String filename)
	{
		if (fileExtension(filename).equals(".jpg"))
		{
			return true;
		}

		if (fileExtension(filename).equals(".gif"))
		{
			return true;
		}

		return false;
	}

	protected Boolean isFitFile(String filename)
	{
		if (fileExtension(filename).equals(".squ"))
		{
			return true;
		}

		return false;
	}

	/**
	 * Tests whether a given file name appears to be a known video, photo or FIT file type.
	 *
	 * @param filename
	 * @return
	 */
	protected Boolean isVideoOrPhotoOrFitFile(String filename)
	{
		if (isVideoFile(filename))
		{
			return true;
		}
		if (isPhotoFile(filename))
		{
			return true;
		}
		if (isFitFile(filename))
		{
			return true;
		}

		return false;
	}

	/**
	 * Loads the passed in array with the name and size of all the known media files within a given path.
	 * Zero-length media files are deleted instead of being added.
	 *
	 * @param path
	 * @param fileEntries
	 */
	protected void loadFileArrays(String path, ArrayList<DownloadItem> fileEntries)
	{
		File folder = new File(path);

		File[] listOfFiles = folder.listFiles();

		if (listOfFiles != null)
		{
			for (int i = 0; i < listOfFiles.length; ++i)
			{
				String sFile = listOfFiles[i].getName();
				long fileLength = listOfFiles[i].length();
				if (isVideoOrPhotoOrFitFile(sFile))
				{

					if (fileLength == 0)
					{
						// The file is 0 length so delete it
						listOfFiles[i].delete();

					}
					else
					{
						fileEntries.add(new DownloadItem(sFile, fileLength));
					}
				}
			}
		}
	}

	/**
	 * Checks the array for a file that is the same as what is passed in, same name,
	 * and same size, then it determines that that is the same file.
	 *
	 * Returns whether the file is in the array. A return value of 'true' means that
	 * the file is present and the download doesn't need to continue to get it again.
	 *
	 * @param fileItem
	 * @param files
	 * @return
	 */
	protected Boolean isSameFilePresentInArray(DownloadItem fileItem, ArrayList<DownloadItem> files)
	{
		for (int i = 0; i < files.size(); i++)
		{
			// check both the size and filename match at the same time

			if (fileItem.localFileName.equals(files.get(i).localFileName))
			{
				if (fileItem.fileSize == files.get(i).fileSize)
					return true;
			}
		}

		return false;
	}

	/**
	 * This function searches the files array for this file name and returns the file size
	 * if it is found, which is how much of the file was already downloaded.
	 *
	 * Returns zero if the file is not found.
	 *
	 * @param fileItem
	 * @param files
	 * @return bytes downloaded already.
	 */
	protected long howMuchOfFilePresentInArray(DownloadItem fileItem,
	                                           ArrayList<DownloadItem> files)
	{
		for (int i = 0; i < files.size(); i++)
		{
			if (fileItem.localFileName.equals(files.get(i).localFileName))
			{
				// the file is present, copying into this will append to it
				return files.get(i).fileSize;
			}
		}

		return 0;
	}

	/**
	 * Requests the file list from the given url and returns the body of the response,
	 * or an empty string if the response code is not OK.
	 *
	 * @param fileUrl
	 * @return
	 * @throws Exception
	 */
	protected String getFileListFromServer(String fileUrl) throws Exception
	{

		URL url = new URL(fileUrl);
		URLConnection urlConnection = url.openConnection();

		HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
		int responseCode = httpConnection.getResponseCode();
		String fileList = "";

		if (responseCode == HttpURLConnection.HTTP_OK)
		{
			InputStream inputStream;
			int BUFFER_SIZE = 1024;

			inputStream = httpConnection.getInputStream();

			byte[] bytes = new byte[BUFFER_SIZE];
			int len = 0;
			ByteArrayOutputStream received = new ByteArrayOutputStream();

			// read until the end of the stream
			while ((len = inputStream.read(bytes)) != -1)
			{
				received.write(bytes, 0, len);

			}
			// convert the received bytes to a plain string, whole, so no character is split
			fileList = received.toString("UTF-8");

			inputStream.close();
		}

		return fileList;
	}


	/**
	 * This gets the file list from the server. On the local server the photo and video lists
	 * are requested separately depending on which of them the user wants, and joined with a comma.
	 * @return
	 * @throws Exception
	 */
	protected String getFileListFromServer() throws Exception
	{
		String fileUrlToServer = getServerUrl();

		if (bLocalServer)
		{
			String fileList = "";
			if (bGetPhotos)
			{
				fileList = getFileListFromServer(fileUrlToServer + "/phpGetLocalFileList.php/?user=" + supplierCode + "/" + userCode + "&type=photo");
			}

			if (bGetVideo)
			{
				fileList = fileList + "," + getFileListFromServer(fileUrlToServer + "/phpGetLocalFileList.php/?user=" + supplierCode + "/" + userCode + "&type=video");
			}

			return fileList;
		}

		return getFileListFromServer(fileUrlToServer + "/phpGetFileList.php/?user=" + supplierCode + "/" + userCode);
	}

	/**
	 * Returns the url that is root for files to download from, either the local server
	 * or the hosted one.
	 * @return
	 */
	protected String getServerUrl()
	{
		String fileUrlToServer = "http://192.168.1.20";
		if (!bLocalServer)
		{
			fileUrlToServer = "http://files.example";
		}

		return Settings.server(fileUrlToServer);
	}

}
