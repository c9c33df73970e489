/*
 * Gives the user two ways to bring media in: a download flow that first gets details from another
 * screen and then runs a background sync task, and an import flow that lets the user pick
 * documents and starts an import for each picked image or video. onCreate reads the start flags,
 * onResume styles the screen from settings and may press one button automatically once, and
 * onActivityResult sends both results on by request code. The two task fields are shared: each run
 * replaces one of them, and sync() and the import button refuse to start while either task has
 * bRunning set. Sync callbacks drive a progress overlay, move each received file into the app
 * path, and at completion either start another batch or close the screen.
 */
package com.mellezo.samplecode;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

public class DownloadMenuActivity  extends ThrillpicActivity {

    /**
     * Set only on a fresh creation and cleared by onResume just before its automatic click, so the
     * download screen opens by itself at most once.
     */
    protected Boolean goToDownload = false;
    protected Boolean goToImport = false;
    protected Boolean showCamera = false;
    /**
     * Chooses the download button's label and icon in onResume and is passed on to the
     * download-info screen.
     */
    protected Boolean onSite = false;
    /**
     * Unstarted tasks exist from the start, so the bRunning checks have an object before any run;
     * each run and each syncComplete replaces them.
     */
    protected ImportFileTask mImport = new ImportFileTask();
    protected SyncFilesDownloadTask mSync = new SyncFilesDownloadTask();
    /** Picked items whose import has not ended yet; the screen closes once none is left. */
    protected int mImportsLeft = 0;

    /**
     * Pairs a picked document with the name used for it: the provider's display name for a single
     * pick, the uri path for a multi-pick.
     */
    class ImportUri {
        ImportUri(Uri uri, String name) {
            this.uri = uri;
            this.name = name;
        }

        Uri uri;
        String name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download_menu);
        // Full screen without action bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) supportActionBar.hide();

        settings = new Settings(this);

        Intent intent = getIntent();
        // getExtras() must not be null, so this activity has to be started with an extras bundle.
        // A missing key reads as false. A recreated screen does not go on to the download or the
        // import again.
        onSite = intent.getExtras().getBoolean(MainMenuActivity.INTENT_PARAMETER_NAME_ON_SITE);
        goToDownload = savedInstanceState == null && intent.getExtras().getBoolean(MainMenuActivity.INTENT_PARAMETER_NAME_GO_TO_DOWNLOAD);
        goToImport = savedInstanceState == null && intent.getExtras().getBoolean(MainMenuActivity.INTENT_PARAMETER_NAME_GO_TO_IMPORT);
        showCamera = intent.getExtras().getBoolean(MainMenuActivity.INTENT_PARAMETER_NAME_SHOW_CAMERA);

        // Starting label only; onResume replaces the label and icon from settings each time the
        // screen shows.
        setUpButton(R.id.downloadButton, getResources().getString(R.string.download_on_site), R.drawable.scan_wristband_icon);
        getButton(R.id.downloadButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(DownloadMenuActivity.this, GetDownloadInfoActivity.class);
                myIntent.putExtra(GetDownloadInfoActivity.INTENT_PARAMETER_NAME_ONSITE, onSite);
                myIntent.putExtra(GetDownloadInfoActivity.INTENT_PARAMETER_NAME_SHOW_CAMERA, showCamera);
                // The request code marks the download-info result in onActivityResult.
                DownloadMenuActivity.this.startActivityForResult(myIntent, Settings.GET_USER_CODE_ACTIVITY);
            }
        });

        setUpButton(R.id.importFromSD, getResources().getString(R.string.import_from_phone), R.drawable.import_icon);
        getButton(R.id.importFromSD).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Guarded here so the picker never opens while a download or an import is still
                // marked running.
                if (mSync.bRunning || mImport.bRunning) {
                    popupMessage(DownloadMenuActivity.this, getResources().getString(R.string.list_view_download_or_import_already_running));
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("*/*");
                // The request code marks the picker result. Several picks arrive as ClipData, and a
                // single pick arrives through getData.
                startActivityForResult(intent, Settings.IMPORT_GET_FILE_ACTIVITY);
            }
        });

        Button helpButton = (Button) findViewById(R.id.downloadMenuSubmenuHelp);
        helpButton.setTextColor(settings.getSubtextColour());
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSupplierHelpPage();
            }
        });

        ((ViewGroup)findViewById(R.id.getDownloadOverlayFieldHolder)).setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on every return to the screen, so button labels, logo and background follow the current
     * settings each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((ImageButton)findViewById(R.id.downloadMenuSupplierLogo)).setImageBitmap(settings.getLogo(this));
        ((ViewGroup)findViewById(R.id.downloadMenuHolder)).setBackgroundColor(settings.getBackgroudColour());

        if (onSite) {
            String s = settings.downloadOnSiteButtonText();
            // An empty configured label falls back to the built-in string.
            if (s.isEmpty()) s = getResources().getString(R.string.download_on_site);
            setUpButton(R.id.downloadButton, s, R.drawable.scan_wristband_icon);
            if (!settings.downloadOnSiteButtonShowIcon()) setUpButtonHideIcon(R.id.downloadButton);
        } else {
            String s = settings.downloadAtHomeButtonText();
            if (s.isEmpty()) s = getResources().getString(R.string.download_at_home);
           setUpButton(R.id.downloadButton, s, R.drawable.download_at_home_icon);
            if (!settings.downloadAtHomeButtonShowIcon()) setUpButtonHideIcon(R.id.downloadButton);
        }

        Button downloadButton = (Button) getButton(R.id.downloadButton);
        // A download request wins over an import request. The flag is cleared before performClick,
        // so when this screen resumes after the launched screen returns, it is not pressed again.
        if (goToDownload) {
            goToDownload = false;
            downloadButton.performClick();
        } else if (goToImport) {
            goToImport = false;
            Button importButton = (Button) getButton(R.id.importFromSD);
            importButton.performClick();
        }
    }

    /**
     * A download-info result with RESULT_OK starts sync(). A picker result becomes a list of
     * ImportUri, keeps only images and videos, counts them in mImportsLeft and imports each. Any
     * other result code, or null data, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Settings.GET_USER_CODE_ACTIVITY) {
            if (resultCode != Activity.RESULT_OK) return;
            sync();
        }

        if (requestCode == Settings.IMPORT_GET_FILE_ACTIVITY) {
            if (resultCode != Activity.RESULT_OK) return;
            if (data == null) {
                return;
            }

            ArrayList<ImportUri> alUri = new ArrayList<ImportUri>();
            // Reset for each picker result; syncComplete counts it down to decide when the screen
            // closes.
            mImportsLeft = 0;

            ClipData cd = data.getClipData();
            if (cd == null)
            {
                // instanceof is false for null, so a result with neither ClipData nor data ends
                // here.
                if (! (data.getData() instanceof Uri)) return;
                Uri uri = data.getData();
                String displayName = uri.getPath();
                Cursor cursor = null;
                try {
                    cursor = getContentResolver()
                            .query(uri, null, null, null, null, null);
                    // When the provider returns a row, its display name replaces the uri path as
                    // the name.
                    if (cursor != null && cursor.moveToFirst()) {
                        displayName = cursor.getString(
                                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                alUri.add(new ImportUri(uri, displayName));
            }
            else
            {
                // Multi-picks do no provider query, so their names are uri paths.
                for (int i = 0; i < cd.getItemCount(); i++) {
                    Uri uri = cd.getItemAt(i).getUri();
                    alUri.add(new ImportUri(uri, uri.getPath()));
                }
            }

            for (ImportUri u : alUri) {

                Log.i("Import", "Uri: " + u.uri.toString());

                // Items that are neither image nor video are skipped without being counted, e.g.
                // three picks with one of neither kind leave mImportsLeft at 2.
                boolean bImportThis = false;
                if (isUriAnImage(u.uri)) bImportThis = true;
                if (isUriAVideo(u.uri)) bImportThis = true;
                if (!bImportThis) continue;
                // Counted before deciding how it is imported, including videos that still wait on
                // the link-or-copy dialog.
                mImportsLeft++;

                boolean bIsVideo = isUriAVideo(u.uri);
                if (bIsVideo) {
                    Boolean bDual = settings.useDualPlayer();
                    // AVI/MTS videos, or any video with the dual player, are always copied
                    if (u.uri.getLastPathSegment().toLowerCase().contains("avi") || u.uri.getLastPathSegment().toLowerCase().contains("mts") || bDual) {
                        // A size of -1 means the provider did not report one, which skips the
                        // free-space check.
                        long lSize = getSizeOfLinkedFile(u.uri);
                        importUsingLinkOrCopy(false, true, u.uri, lSize, u.name);
                        continue;
                    }
                    // The dialog does not block, so the loop goes on and may start further imports
                    // before the user answers.
                    askImportVideoLinkOrCopy(u.uri);
                    continue;
                } else {
                    // Images from the picker are copied, never linked.
                    long lSize = getSizeOfLinkedFile(u.uri);
                    importUsingLinkOrCopy(false, true, u.uri, lSize, u.name);
                }
            }
        }
    }

    /**
     * Shows the progress overlay, refuses if a download or an import is marked running, and
     * otherwise builds a fresh sync task from the current settings and starts it.
     */
    protected void sync() {
        verifyStoragePermissions(this);
        ((ViewGroup)findViewById(R.id.getDownloadOverlayFieldHolder)).setVisibility(View.VISIBLE);
        if (mSync.bRunning || mImport.bRunning) {
            popupMessage(DownloadMenuActivity.this, getResources().getString(R.string.list_view_download_or_import_already_running));
            return;
        }
        String noArgs[] = new String[0];

        mSync = new SyncFilesDownloadTask();
        // A WeakReference lets the task call back into the activity without keeping a finished
        // activity from being collected.
        mSync.mActivity = new WeakReference<ThrillpicActivity>(DownloadMenuActivity.this);
        mSync.supplierCode = settings.getSupplierCode();
        mSync.userCode = settings.getUserCode();
        mSync.bLocalServer = settings.getConnectLocal();
        mSync.bGetPhotos = settings.getDownloadPictures();
        mSync.bGetVideo = settings.getDownloadVideo();
        mSync.downloadPath = settings.getAppDownloadPath();
        mSync.appPath = settings.getAppPath();

        // Marked running before execute, so a second call or a button press made before the task
        // reports back sees it as busy.
        mSync.bRunning = true;

        mSync.execute(noArgs);
    }

    /**
     * Copy passes the provider's size so the free-space check applies; Link passes -1, which skips
     * that check, and with bCopy false the stored file gets the ".uri" extension. Both pass the
     * uri path as the name, which importUsingLinkOrCopy replaces with the display name when the
     * provider returns one.
     */
    protected void askImportVideoLinkOrCopy(final Uri uri) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.list_view_dialog_import_link_or_copy));
        builder.setCancelable(true);


        builder.setPositiveButton(
                "Copy",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        long lSize = getSizeOfLinkedFile(uri);
                        importUsingLinkOrCopy(false, true, uri, lSize, uri.getPath());
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "Link",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        importUsingLinkOrCopy(true, false, uri, -1, uri.getPath());
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reads the SIZE column of the provider's first row, parsed from its string value. Returns -1
     * when the query gives no cursor, no row or a null size, and callers treat any value of 0 or
     * less as unknown.
     */
    public long getSizeOfLinkedFile(Uri uri) {
        long lSize = -1;
        Cursor returnCursor =
                this.getContentResolver().query(uri, null, null, null, null, null);
        if (returnCursor != null) try {
            if (returnCursor.moveToFirst()) {
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                if (!returnCursor.isNull(sizeIndex)) lSize = Long.parseLong(returnCursor.getString(sizeIndex));
            }
        } finally {
            returnCursor.close();
        }
        return lSize;
    }

    /**
     * Works out the stored file name from the uri's kind and display name, deletes any existing
     * file with that name and its ".nam" companion, shows the overlay and starts a new
     * ImportFileTask. Returns early when neither flag is set, a copy would not fit, or a directory
     * occupies either target path.
     */
    protected void importUsingLinkOrCopy(boolean bLink, boolean bCopy, final Uri uri, long lFileSize, String uriName) {
        if (!(bCopy || bLink)) return;

        // Default original name is the base name of the passed name, e.g. "/document/IMG_01.JPG"
        // gives "IMG_01"; the provider's display name replaces it below when available.
        String originalName = FilenameUtils.getBaseName(uriName);
        String displayName = "";

        if (bCopy && lFileSize > 0) {
            // Free space is measured on the external storage root as block size times available
            // blocks; e.g. a 200 MB copy goes ahead only with at least 300 MB free.
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long sdAvailSize = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            // require half as much free space again as the file needs
            if ((lFileSize * 1.5f) > sdAvailSize) {
                DownloadMenuActivity.this.popupMessage(DownloadMenuActivity.this, DownloadMenuActivity.this.getResources().getString(R.string.download_not_enough_space));
                return;
            }
        }


        // Base name is "F" followed by the current milliseconds, e.g. "F123456789", so names from
        // different moments differ.
        Long tsLong = new Date().getTime();
        String theDate = "F";
        String baseFileName = theDate +  tsLong.toString();
        String fileExt = "";

        // For images the display name, when the provider returns one, replaces both the original
        // name and the passed name used for the GIF test. With no row the base name stays the bare
        // timestamp.
        if (isUriAnImage(uri)) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver()
                        .query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = new String(cursor.getString(
                            cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                    originalName = Utilities.removeFileExt(new String(displayName));
                    uriName = displayName;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            int lastDot = displayName.lastIndexOf(".");
            // Only a dot after index 1 is cut, e.g. "Jump.JPG" becomes "Jump" and gives
            // "F…_jump.jpg", while "a.png" keeps its dot and gives "F…_a.png.jpg".
            if (lastDot > 1) displayName = displayName.substring(0, lastDot);
            if (displayName.length() > 0) baseFileName += "_" + (displayName.toLowerCase());
            // Copies keep .gif for GIFs (by the display name, else the passed name) and become
            // .jpg otherwise. Links are stored as a .uri file.
            if (bCopy) {
                if (isUriAGifImage(uriName)) fileExt = ".gif";
                else fileExt = ".jpg";
            } else fileExt = ".uri";
        }
        Boolean bDual = settings.useDualPlayer();

        // For a video copy with a display name, that name replaces the timestamp base entirely,
        // lowercased with spaces and underscores turned into "x", e.g. "My_Clip 1.MP4" gives
        // "myxclipx1.mp4". The extension is then already in the name, so fileExt stays empty.
        // Links keep the timestamp base and get ".uri".
        if (isUriAVideo(uri)) {
            boolean bNamedUsingDisplayName = false;
            Cursor cursor = null;
            try {
                cursor = getContentResolver()
                        .query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(
                            cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    if (displayName.length() > 0) {
                        originalName = Utilities.removeFileExt(new String(displayName));
                        if (bCopy) {
                            bNamedUsingDisplayName = true;
                            baseFileName = displayName.replaceAll(" ", "x").toLowerCase().replaceAll("_", "x").toLowerCase();
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (bCopy) {
                // Without a display name, the extension is guessed from the last path segment,
                // tested for "avi", then "mov", then "mts", else ".mp4".
                if (!bNamedUsingDisplayName) {
                    if (uri.getLastPathSegment().toLowerCase().contains("avi")) fileExt = ".avi";
                    else if (uri.getLastPathSegment().toLowerCase().contains("mov")) fileExt = ".mov";
                    else if (uri.getLastPathSegment().toLowerCase().contains("mts")) fileExt = ".mts";
                    else fileExt = ".mp4";
                }
            } else fileExt = ".uri";
         }

        String newFileName = baseFileName + fileExt;
        // An existing regular file with the same name is deleted so the import starts fresh; a
        // directory there stops the import with only a log entry.
        String fullFilePath = (settings.getAppDownloadPath() + File.separator + newFileName);
        File destFile = new File(fullFilePath);
        if (destFile.exists()) {
            if (destFile.isFile()) {
                destFile.delete();
            } else {
                Log.e("Import", "Dest file is directory !: " + destFile.getPath());
                return;
            }
        }

        // The companion name is the base name plus ".nam", e.g. "myxclipx1.mp4.nam" for the video
        // example above, and is cleared the same way.
        String namFilePath = (settings.getAppDownloadPath() + File.separator + baseFileName + ".nam");
        File namFile = new File(namFilePath);
        if (namFile.exists()) {
            if (namFile.isFile()) {
                namFile.delete();
            } else {
                Log.e("Import", "Nam file is directory !: " + namFile.getPath());
                return;
            }
        }

        ((ViewGroup)findViewById(R.id.getDownloadOverlayFieldHolder)).setVisibility(View.VISIBLE);

        String noArgs[] = { "" };

        // A fresh task carries every parameter and is marked running before execute, so the
        // running checks see it at once.
        mImport = new ImportFileTask();
        mImport.fileSize = lFileSize;
        mImport.fullFilePath = fullFilePath;
        mImport.originalName = originalName;
        mImport.fileName = newFileName;
        mImport.uri = uri;
        mImport.bCopy = bCopy;
        mImport.bLink = bLink;
        mImport.mActivity = new WeakReference<ThrillpicActivity>(DownloadMenuActivity.this);
        mImport.bRunning = true;

        mImport.execute(noArgs);
    }

    protected void setProgressBar(int i) {
        ProgressBar pb = (ProgressBar) findViewById(R.id.getDownloadOverlayProgressBar);
        pb.setProgress(i);
    }

    //Get files delegates
    @Override
    public void syncStarted() {
        super.syncStarted();
    }

    @Override
    public void syncTotalFileSize(Integer total, Integer alreadyGot) {
        super.syncTotalFileSize(total, alreadyGot);
        ProgressBar pb = (ProgressBar) findViewById(R.id.getDownloadOverlayProgressBar);
        pb.setMax(total);
        pb.setProgress(alreadyGot);
    }

    @Override
    public void syncSoFar(Long lSoFar) {
        super.syncSoFar(lSoFar);
        // The Long count is cut to an int to fit the progress bar.
        setProgressBar(lSoFar.intValue());
    }

    @Override
    public void syncFile(String filePath, String fileName, String origFileName) {
        Log.d("DOWNLOADMENUACTIVITY", "syncFile(filepath='" + filePath + "', filename='" + fileName + "'), originalName='" + origFileName + "'");
        super.syncFile(filePath, fileName, origFileName);
        String newFilePath = settings.getAppPath() + File.separator + fileName;

        // fileName must contain a dot. The comparison ignores case, so "track.SQU" counts.
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (extension.equalsIgnoreCase(".squ")) {
            FitData fitData = new FitData(newFilePath);
            fitData.loadCSVData(filePath);
            // Saved only when at least one row parsed; the received ".squ" file itself is left
            // where it is.
            if (fitData.isLoaded) fitData.saveData();
        } else {
            Utilities.storeOriginalFilename(settings.getAppPath(), fileName, origFileName);
            File fSource = new File(filePath);
            File fDest = new File(newFilePath);
            if (fDest.exists()) {
                // Deleting first lets the move replace an existing file of the same name.
                fDest.delete();
            }
            fSource.renameTo(fDest);
        }
    }

    @Override
    public void syncComplete(Boolean bMoreAvailable, int stillAvailable) {
        super.syncComplete(bMoreAvailable, stillAvailable);

        mSync = null;
        mImport = null;
        System.gc();

        // Fresh unstarted tasks replace the finished ones, as at field initialization, so later
        // running checks look at new objects.
        mImport = new ImportFileTask();
        mSync = new SyncFilesDownloadTask();

        ((ViewGroup)findViewById(R.id.getDownloadOverlayFieldHolder)).setVisibility(View.INVISIBLE);

        // An error is shown only with a non-empty message. OK closes the screen, while cancelling
        // the dialog leaves it open.
        if (bSyncErrorFound && !syncErrorMessage.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(syncErrorMessage);
            builder.setTitle("Sync Error");
            builder.setPositiveButton(getResources().getString(R.string.btn_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadMenuActivity.this.finish();
                        }
                    }
            );
            builder.setCancelable(true);
            builder.create().show();
            return;
        }

        // After a clean batch, either start the next one at once or ask the user. Any other
        // outcome closes the activity, once no picked item is still importing.
        if (bMoreAvailable && !bSyncErrorFound) {
            // Continues without asking, after a message that puts the remaining count between two
            // strings, e.g. stillAvailable 12.
            if (settings.downloadVideosAllAtOnce()) {
                popupMessage(DownloadMenuActivity.this, getResources().getString(R.string.download_another) + stillAvailable + getResources().getString(R.string.download_another_to_download));
                sync();
            } else {
                // Yes starts the next batch; No closes the screen.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.download_dialog_more_available));
                builder.setCancelable(true);
                builder.setPositiveButton(
                        getResources().getString(R.string.btn_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                sync();
                            }
                        });
                builder.setNegativeButton(
                        getResources().getString(R.string.btn_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                DownloadMenuActivity.this.finish();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        } else if (--mImportsLeft <= 0) {
            finish();
        }
    }
}
