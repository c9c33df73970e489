/*
 * Shows the top-level menu and routes each button to other screens. onCreate only builds a
 * fullscreen window; onResume reloads Settings on every return to the screen, then rebuilds button
 * text, icons, visibility and listeners from it. onResume also enables the gallery when files
 * exist, sends the user to supplier selection while no supplier code is set, and raises the stored
 * video and photo counters, which triggers an account log upload. It also starts a one-time upload
 * of the user's email address. onActivityResult handles the two screens started for a result: a
 * supplier choice may open a warning screen, and gallery results delete the listed files and
 * reopen the gallery if media remains.
 */
package com.mellezo.samplecode;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainMenuActivity extends ThrillpicActivity {


    // Intent parameter name
    public static String INTENT_PARAMETER_NAME_ON_SITE = "INTENT_PARAMETER_NAME_ON_SITE";
    /**
     * Each flag is an Intent extra that DownloadMenuActivity receives to decide whether to go
     * straight to download or import and whether to show the camera.
     */
    public static String INTENT_PARAMETER_NAME_GO_TO_DOWNLOAD = "INTENT_PARAMETER_NAME_GO_TO_DOWNLOAD";
    public static String INTENT_PARAMETER_NAME_GO_TO_IMPORT = "INTENT_PARAMETER_NAME_GO_TO_IMPORT";
    public static String INTENT_PARAMETER_NAME_SHOW_CAMERA = "INTENT_PARAMETER_NAME_SHOW_CAMERA";

    /**
     * An AsyncTask instance can execute only once, so onResume replaces this one when it has
     * FINISHED before reusing it.
     */
    SyncFilesUploadTask mUploadTask = new SyncFilesUploadTask();

    // update account log
    protected UpdateAccountLog mUpdateAccountLog = new UpdateAccountLog();

    // if true, gallery is enabled
    boolean galleryEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // main app activity
        mIsTopLevel = true;

        // requestWindowFeature has to run before setContentView, or the window rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main_menu);

        // hide notification bar
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // hide the title bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    /**
     * Called when the supplier logo image finishes downloading, so the logo button picks up the
     * new bitmap without waiting for the next resume.
     */
    @Override
    public void settingsImageFileDownloaded(String path)
    {

        ImageButton logo = (ImageButton) findViewById(R.id.mainMenuSupplierLogo);
        logo.setImageBitmap(settings.getLogo(this));
    }

    @Override
    protected void onResume() {
        // Everything below runs on every resume, so a changed supplier or setting shows as soon as
        // the user returns to this screen.
        super.onResume();

        // reload settings
        settings = new Settings(MainMenuActivity.this);

        ImageButton logo = (ImageButton) findViewById(R.id.mainMenuSupplierLogo);
        logo.setImageBitmap(settings.getLogo(this));
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 'download at home'
        String homeText = settings.downloadAtHomeButtonText();
        // An empty configured label falls back to the built-in string resource; the download on
        // site button below follows the same rule.
        if (homeText.isEmpty()) {
            homeText = getResources().getString(R.string.download_at_home);
        }
        setUpButton(R.id.mainMenuDownloadAtHome, homeText, R.drawable.download_at_home_icon);
        View downloadAtHome = getButton(R.id.mainMenuDownloadAtHome);
        if (!settings.downloadAtHomeButtonShowIcon()) {
            setUpButtonHideIcon(R.id.mainMenuDownloadAtHome);
        }
        downloadAtHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download at home opens the download flow with on-site false and the camera
                // hidden.
                Intent intent = new Intent(MainMenuActivity.this, DownloadMenuActivity.class);
                intent.putExtra(INTENT_PARAMETER_NAME_ON_SITE, false);
                intent.putExtra(INTENT_PARAMETER_NAME_GO_TO_DOWNLOAD, true);
                intent.putExtra(INTENT_PARAMETER_NAME_SHOW_CAMERA, false);
                startActivity(intent);
            }
        });
        showButton(R.id.mainMenuDownloadAtHome, settings.showDownloadFromHome());

        // 'download at site'
        String siteText = settings.downloadOnSiteButtonText();
        if (siteText.isEmpty()) {
            siteText = getResources().getString(R.string.download_on_site);
        }
        setUpButton(R.id.mainMenuDownloadOnSite, siteText, R.drawable.scan_wristband_icon);
        View downloadOnSite = getButton(R.id.mainMenuDownloadOnSite);
        if (!settings.downloadOnSiteButtonShowIcon()) {
            setUpButtonHideIcon(R.id.mainMenuDownloadOnSite);
        }
        downloadOnSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download on site differs from download at home only in setting on-site true and
                // showing the camera.
                Intent intent = new Intent(MainMenuActivity.this, DownloadMenuActivity.class);
                intent.putExtra(INTENT_PARAMETER_NAME_ON_SITE, true);
                intent.putExtra(INTENT_PARAMETER_NAME_GO_TO_DOWNLOAD, true);
                intent.putExtra(INTENT_PARAMETER_NAME_SHOW_CAMERA, true);
                startActivity(intent);
            }
        });
        showButton(R.id.mainMenuDownloadOnSite, settings.showDownloadOnSite());

        // import from sd card
        setUpButton(R.id.mainMenuImportFromSD, getResources().getString(R.string.import_from_phone), R.drawable.import_icon);
        getButton(R.id.mainMenuImportFromSD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the import flag is set, so the other extras are left at whatever defaults
                // the receiving activity applies.
                Intent intent = new Intent(MainMenuActivity.this, DownloadMenuActivity.class);
                intent.putExtra(INTENT_PARAMETER_NAME_GO_TO_IMPORT, true);
                startActivity(intent);
            }
        });

        // gallery
        setUpButton(R.id.mainMenuGallery, getResources().getString(R.string.my_media_gallery), R.drawable.gallery_icon);
        getButton(R.id.mainMenuGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while the gallery is disabled, i.e. while doWeHaveFiles last
                // reported no media.
                if (!galleryEnabled) return;
                Intent intent = new Intent(MainMenuActivity.this, PlayableListActivity.class);
                // The request code is matched in onActivityResult to apply gallery deletions.
                startActivityForResult(intent, Settings.PLAYABLE_LIST_ACTIVITY);
            }
        });

        // main menu
        setUpButton(R.id.mainMenu, getResources().getString(R.string.main_menu), R.drawable.main_menu_icon);
        View mainMenu = getButton(R.id.mainMenu);
        setButtonEnabled(R.id.mainMenu, true, true);
        setUpButtonHideIcon(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainMenuPage();
            }
        });
        showButton(R.id.mainMenu, settings.getShowMainMenuButton());

        // pre buy
        setUpButton(R.id.mainMenuBuy, getResources().getString(R.string.pre_buy_media), R.drawable.pre_buy_icon);
        getButton(R.id.mainMenuBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreBuyPage();
            }
        });
        showButton(R.id.mainMenuBuy, settings.getShowBuyButton());

        // help
        setUpButton(R.id.mainMenuHelp, getResources().getString(R.string.help_with_app), R.drawable.help_icon);
        getButton(R.id.mainMenuHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSupplierHelpPage();
            }
        });

        /// footer

        Button wristbandLink = (Button) findViewById(R.id.mainMenuSubmenuViewWristband);
        wristbandLink.setTextColor(settings.getSubtextColour());
        wristbandLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This link goes to download with the camera off and does not set the on-site
                // flag.
                Intent intent = new Intent(MainMenuActivity.this, DownloadMenuActivity.class);
                intent.putExtra(INTENT_PARAMETER_NAME_GO_TO_DOWNLOAD, true);
                intent.putExtra(INTENT_PARAMETER_NAME_SHOW_CAMERA, false);
                startActivity(intent);
            }
        });

        Button getSupplierLink = (Button) findViewById(R.id.mainMenuNewSupplier);
        getSupplierLink.setTextColor(settings.getSubtextColour());
        getSupplierLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenuActivity.this, GetSupplierActivity.class);
                // The request code marks a supplier choice in onActivityResult.
                startActivityForResult(intent, Settings.GET_SUPPLIER_CODE_ACTIVITY);
            }
        });

        Button termsLink = (Button) findViewById(R.id.mainMenuViewTerms);
        termsLink.setTextColor(settings.getSubtextColour());
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSupplierTermsPage();
            }
        });

        // find our files
        gatherFileInformation();

        // gallery enabled?
        galleryEnabled = doWeHaveFiles();
        // gatherFileInformation has to run first so that doWeHaveFiles reflects the current files.
        setButtonEnabled(R.id.mainMenuGallery, galleryEnabled, false);

        // no supplier?
        if (settings.getSupplierCode().isEmpty()) {
            // With no supplier code the user is sent to pick one and the rest of setup is skipped:
            // background colour, counters and the email upload. They run on the next onResume,
            // after the picker returns.
            startActivityForResult(new Intent(MainMenuActivity.this, GetSupplierActivity.class), Settings.GET_SUPPLIER_CODE_ACTIVITY);
            return;
        }

        // set background colour
        ViewGroup mainMenuHolder = (ViewGroup) findViewById(R.id.mainMenuHolder);
        mainMenuHolder.setBackgroundColor(settings.getBackgroudColour());
        mainMenuHolder.getRootView().setBackgroundColor(settings.getBackgroudColour());

        // read counters
        Boolean save = false;
        // Counters are only ever raised here. If the stored video count is 3 and 5 videos are
        // found, it becomes 5 and save is set; if 2 are found, it stays 3 and nothing is sent.
        int totalVideos = videoCount();
        int totalPhotos = photoCount();
        if (totalVideos > settings.mSupplier.videos) {
            settings.mSupplier.videos = totalVideos;
            save = true;
        }
        if (totalPhotos > settings.mSupplier.photos) {
            settings.mSupplier.photos = totalPhotos;
            save = true;
        }
        if (save) updateAccountLog();

        // upload the email address once for this supplier
        if (!settings.getHaveUploadedEmailAddress() && mUploadTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The task is left alone while RUNNING and replaced only when FINISHED, so a
            // still-pending instance is executed as is.
            if (mUploadTask.getStatus() == AsyncTask.Status.FINISHED) mUploadTask = new SyncFilesUploadTask();
            mUploadTask.settings = settings;
            mUploadTask.bLocalServer = settings.getConnectLocal();
            // The destination user code is the supplier code and the user code joined by a slash.
            mUploadTask.userCode = settings.getSupplierCode() + "/" + settings.getUserCode();
            mUploadTask.serverFileName = settings.uploadFileName();
            mUploadTask.stringToUpload = settings.getUserEmailAddress();
            mUploadTask.execute(new String[]{});
        }
    }


    /**
     * Builds a fresh UpdateAccountLog each time, because an executed AsyncTask cannot be started
     * again. It then fills in the email address, the supplier, the consent flag and the current
     * media counts and lists, and executes it.
     */
    protected void updateAccountLog() {

        // init
        mUpdateAccountLog = new UpdateAccountLog();

        // email
        mUpdateAccountLog.email = settings.mUserEmailAddress;

        // supplier
        int supplier = 0;
        try {
            // A supplier code such as 123 becomes 123; a non-numeric code throws, and the method
            // returns without sending anything.
            supplier = Integer.parseInt(settings.getSupplierCode());
            mUpdateAccountLog.supplier = supplier;
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
            return;
        }

        // accepted gdpr
        mUpdateAccountLog.gdpr = 0;
        // The consent field is numeric: 1 when the user allowed email use, otherwise 0.
        if (settings.mUserEmailAllow) mUpdateAccountLog.gdpr = 1;

        // videos
        mUpdateAccountLog.videos = videoCount();

        // photos
        mUpdateAccountLog.photos = photoCount();

        // video list
        mUpdateAccountLog.videoList = videoList();

        // photo list
        mUpdateAccountLog.photoList = photoList();

        // exec
        mUpdateAccountLog.bLocalServer = settings.getConnectLocal();
        // Passing a WeakReference lets the task reach this activity without keeping it alive after
        // it closes.
        mUpdateAccountLog.mActivity = new WeakReference<>(this);
        mUpdateAccountLog.execute(new String[]{});
    }

    /**
     * Receives the result of the account log upload; on success both supplier counters are reset
     * to 0.
     */
    @Override
    public void accountLogUpdated(Boolean success) {

        // good?
        if (success) {
            settings.mSupplier.videos = 0;
            settings.mSupplier.photos = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // supplier chosen
        if (requestCode == Settings.GET_SUPPLIER_CODE_ACTIVITY && resultCode == RESULT_OK) {
            // download from home turned off: show the new supplier warning
            if (!settings.showDownloadFromHome()) {
                // The warning appears only after a successful supplier choice, and only when the
                // setting for download at home is off.
                startActivity(new Intent(MainMenuActivity.this, NewSupplierWarningActivity.class));
            }
        }

        if (requestCode == Settings.PLAYABLE_LIST_ACTIVITY && resultCode == RESULT_OK) {
            // When the gallery asks for everything to be removed, every entry in the app media
            // folder and then in the thumbnail folder is deleted; a null listing skips that
            // folder.
            Boolean deleteAllSnaps = data.getBooleanExtra("deleteAllMedia", false);
            if (deleteAllSnaps) {
                File dir = new File(settings.getAppPath());
                File[] files = dir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) files[i].delete();
                dir = new File(settings.getAppThumbPath());
                files = dir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) files[i].delete();
            }

            ArrayList<String> deleteFileList = castSerializableToArrayListString(data.getSerializableExtra("com.mellezo.samplecode.PLAYABLE_DELETE_ITEM"));
            // No list, or an empty one, ends handling here, so the gallery is not reopened.
            if (deleteFileList == null || deleteFileList.size() <= 0) return;

            // short delay before deleting
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created inside runOnUiThread, so it posts to the main thread;
                    // the deletions run 200 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // delete?
                            Boolean allDeleted = true;
                            for (String fullFileName : deleteFileList) {
                                File deleteFile = new File(fullFileName);
                                // Every listed file is attempted even after a failure, and at most
                                // one message is shown for all failures.
                                if (!deleteFile.delete()) {
                                    allDeleted = false;
                                }
                            }
                            if (!allDeleted) {
                                popupMessage(thrillPicActivity, getResources().getString(R.string.video_player_delete_failed));
                            }

                            // check files
                            View galleryBtn = getButton(R.id.mainMenuGallery);
                            // If media remains, the gallery is enabled first so that performClick
                            // passes the galleryEnabled check and the gallery reopens; otherwise
                            // it stays disabled.
                            if (doWeHaveFiles()) {
                                galleryEnabled = true;
                                setButtonEnabled(R.id.mainMenuGallery, galleryEnabled, false);
                                galleryBtn.performClick();
                            } else {
                                galleryEnabled = false;
                                setButtonEnabled(R.id.mainMenuGallery, galleryEnabled, false);
                            }
                        }
                    }, 200);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    // This function must be called only with ArrayList<String> data type object, otherwise exception occurs.
    private ArrayList<String> castSerializableToArrayListString(Serializable desiredData) {
        // A null extra casts to null, which the caller treats as an empty list.
        return (ArrayList<String>) desiredData;
    }
}
