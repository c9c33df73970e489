/*
 * Holds the app's per-supplier settings. It parses supplier definitions from a bundled XML
 * resource and from per-venue XML files saved in the app's files directory, keeps the chosen
 * supplier and the user's choices in SharedPreferences, and derives colours, icons, bitmaps,
 * directories and server URLs from the current supplier. The constructor must run first: it loads
 * the bundled suppliers, restores preferences, reselects the saved supplier (again after merging
 * any saved network XML) and builds the directories. XML goes through loadXMLFromStream, which
 * feeds pull-parser events to xmlStartTag, xmlBuildTagValue and xmlEndTag; these share the
 * current* fields and collect one Hashtable per supplier in xmlSuppliers, and each table becomes a
 * Supplier. Missing settings files and images are fetched by DownloadSettingsTask, which writes
 * them to disk and reports back to the activity when it finishes.
 */
package com.mellezo.samplecode;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Settings {

    /**
     * Preference file name and the keys that save() writes and the constructor reads back;
     * renaming a key leaves the value already stored under the old key unread.
     */
    static final public String PREFS_NAME = "ThrillpicPreferences";
    static final public String PREFS_SUPPLIER_CODE = "SupplierCode";
    static final public String PREFS_SUPPLIER_LIST = "SupplierList";
    static final public String PREFS_USER_LIST = "UserList";
    static final public String PREFS_USER_EMAIL_ADDRESS = "UserEmailAddress";
    static final public String PREFS_USER_EMAIL_ALLOW = "UserEmailAllow";
    static final public String PREFS_DOWNLOAD_PICTURES = "DownloadPictures";
    static final public String PREFS_DOWNLOAD_VIDEO = "DownloadVideo";
    static final public String PREFS_CONNECT_LOCAL = "ConnectLocal";
    static final public String PREFS_HAVE_UPLOADED_EMAIL_ADDRESS = "haveUploadedEmailAddress";
    static final public String PREFS_GO_HOME = "goHome";

    /**
     * Integer request codes exposed as constants; each value differs from the others, and none is
     * used inside this class.
     */
    static final public int IMPORT_GET_FILE_ACTIVITY = 42;
    static final public int GET_SUPPLIER_CODE_ACTIVITY = 43;
    static final public int GET_USER_CODE_ACTIVITY = 44;
    static final public int BARCODE_CAPTURE_ACTIVITY = 46;
    static final public int PLAYABLE_LIST_ACTIVITY = 47;
    static final public int PHOTO_ACTIVITY = 48;
    static final public int REQUEST_MEDIA_PROJECTION_ACTIVITY = 49;
    static final public int REQUEST_MEDIA_AUDIO_ACTIVITY = 50;

    /**
     * The selected supplier, read by every supplier-based getter; it starts as an empty Supplier
     * (code "", error true) until setSupplierCode or isSupplierCodeValid finds a matching entry in
     * mSuppliers.
     */
    protected Supplier mSupplier = new Supplier();
    /**
     * Parsed suppliers; loadXMLFromStream replaces an entry with the same code instead of adding a
     * second one, so each code appears at most once.
     */
    protected ArrayList<Supplier> mSuppliers = new ArrayList<Supplier>();

    protected String mUserEmailAddress = "";
    protected boolean mUserEmailAllow = false;
    /**
     * Parallel lists: the user code for the supplier at index i of mSupplierList is at index i of
     * mUserList, and both persist as comma-joined strings.
     */
    protected List<String> mSupplierList = new ArrayList<String>();
    protected List<String> mUserList = new ArrayList<String>();
    protected boolean mDownloadPictures = false;
    protected boolean mDownloadVideo = false;
    protected boolean mConnectLocal = false;
    /**
     * Paths rebuilt by updateDirectories from mFilesDir and the current supplier code; they stay
     * empty until the constructor calls it.
     */
    protected String mAppPath = "";
    protected String mAppThumbPath = "";
    protected String mAppDownloadPath = "";
    protected String mAppExportPath = "";
    // Boolean to see if the user has saved an email address
    protected boolean mHaveUploadedEmailAddress = false;
    protected boolean mGoHome = false;

    /**
     * Tag names the XML handlers treat specially, matched case-insensitively.
     */
    String supplierKey = "supplier";
    String waiverKey = "waiver";
    String waiverQuestionBlockKey = "waiver_question_block";
    String waiverQuestionBlocksKey = "waiver_question_blocks";
    String waiverQuestionKey = "waiver_question";
    String waiverHTMLKey = "waiver_html_encoded";
    /**
     * Only text inside these tags is collected; text in any other tag is ignored. The last two are
     * waiver fields, which xmlEndTag routes into the waiver table rather than the supplier
     * dictionary.
     */
    String[] dictionaryKeys = {"code", "logo", "use_dark_icons", "download_all_videos_at_once", "background_colour", "text_color", "sub_text_color", "show_download_from_home", "show_download_on_site",
            "use_dual_player", "web_url", "show_main_menu_button", "show_buy_button", "overlay", "button_color_top",
            "button_color_bottom", "download_on_site_button_text", "download_on_site_button_show_icon", "download_at_home_button_text",
            "download_at_home_button_show_icon", waiverHTMLKey, waiverQuestionKey};
    /**
     * Parser state shared by the three xml* handlers during one parse: the dictionary for the
     * supplier being read, its waiver and question blocks, and the key and accumulated text of the
     * collected tag that is open.
     */
    Hashtable<String, Object> currentDirectory = new Hashtable<String, Object>();
    Hashtable<String, Object> currentWaiver = new Hashtable<String, Object>();
    ArrayList<ArrayList> currentWaiverQuestionBlocks = new ArrayList<ArrayList>();
    ArrayList<String> currentWaiverQuestionBlock = new ArrayList<String>();
    String currentValue = "";
    String currentKey = "";
    /**
     * Finished supplier dictionaries, accepted only when they hold a string "code"; loadXML and
     * loadXMLFromSavedNetwork clear it before each parse.
     */
    ArrayList<Hashtable> xmlSuppliers = new ArrayList<Hashtable>();

    static Boolean isUKVersion() {
        return true;
    }

    /**
     * Defined as the negation of isUKVersion, so every URL choice below that tests it follows that
     * single value.
     */
    static Boolean isFranceVersion() {
        return !isUKVersion();
    }

    /**
     * Assigned before the constructor's first setSupplierCode call, which needs it because
     * setSupplierCode ends in save().
     */
    SharedPreferences preferences;
    protected File mFilesDir;

    public Settings(final ThrillpicActivity thrillpicActivity) {
        // Restore preferences
        mFilesDir = thrillpicActivity.getFilesDir();
        loadXML(thrillpicActivity);
        preferences = thrillpicActivity.getSharedPreferences(PREFS_NAME, 0);
        String supplierCode = preferences.getString(PREFS_SUPPLIER_CODE, "");
        mUserEmailAddress = preferences.getString(PREFS_USER_EMAIL_ADDRESS, "");
        // String.split drops trailing empty strings, so the stored "A,B," gives ["A","B"]; a
        // missing key yields "", which splits to [""], so the list then starts with one empty
        // entry.
        String[] supplierList = preferences.getString(PREFS_SUPPLIER_LIST, "").split(",");
        for (int supplier = 0; supplier < supplierList.length; supplier++) {
            mSupplierList.add(supplierList[supplier]);
        }

        // Read the same way as the supplier list, so both lists get the same number of entries
        // when both were written by save().
        String[] userList = preferences.getString(PREFS_USER_LIST, "").split(",");
        for (int user = 0; user < userList.length; user++) {
            mUserList.add(userList[user]);
        }

        mDownloadPictures = preferences.getBoolean(PREFS_DOWNLOAD_PICTURES, false);
        mDownloadVideo = preferences.getBoolean(PREFS_DOWNLOAD_VIDEO, false);
        mConnectLocal = preferences.getBoolean(PREFS_CONNECT_LOCAL, false);
        mUserEmailAllow = preferences.getBoolean(PREFS_USER_EMAIL_ALLOW, false);
        mHaveUploadedEmailAddress = preferences.getBoolean(PREFS_HAVE_UPLOADED_EMAIL_ADDRESS, false);

        mGoHome = preferences.getBoolean(PREFS_GO_HOME, false);

        // Selects the saved supplier from the bundled list, then merges any saved network XML for
        // that code. That load replaces the same-code entry in mSuppliers with a new object, so
        // setSupplierCode runs again to point mSupplier at it; a code found only in the network
        // file is selected by that second call.
        if (!supplierCode.isEmpty()) {
            setSupplierCode(supplierCode);
            if (loadXMLFromSavedNetwork(supplierCode, thrillpicActivity)) {
                setSupplierCode(supplierCode);
            }
        }
        // Runs even when no code was saved, and then builds the paths from the default supplier's
        // empty code, so the subfolders sit directly under the files directory.
        updateDirectories();
    }

    public Boolean getShowBuyButton() {
        return mSupplier.showBuyButton;
    }

    public Boolean getShowMainMenuButton() {
        return mSupplier.showMainMenuButton;
    }

    public String getAppPath() {
        return mAppPath;
    }

    public String getAppThumbPath() {
        return mAppThumbPath;
    }

    public String getAppDownloadPath() {
        return mAppDownloadPath;
    }

    public String getAppExportPath() {
        return mAppExportPath;
    }

    /**
     * Rewrites every key on each call, and every setter below calls it. The lists are joined with
     * a trailing comma: ["A","B"] is written as "A,B,", which the constructor splits back into the
     * same two entries. commit() writes synchronously and blocks the calling thread until the
     * write finishes.
     */
    public void save() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String supplierCode : mSupplierList) {
            stringBuilder.append(supplierCode);
            stringBuilder.append(",");
        }
        StringBuilder stringBuilderUsers = new StringBuilder();
        for (String userKey : mUserList) {
            stringBuilderUsers.append(userKey);
            stringBuilderUsers.append(",");
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_SUPPLIER_CODE, mSupplier.code);
        editor.putString(PREFS_SUPPLIER_LIST, stringBuilder.toString());
        editor.putString(PREFS_USER_LIST, stringBuilderUsers.toString());
        editor.putString(PREFS_USER_EMAIL_ADDRESS, mUserEmailAddress);
        editor.putBoolean(PREFS_USER_EMAIL_ALLOW, mUserEmailAllow);
        editor.putBoolean(PREFS_DOWNLOAD_PICTURES, mDownloadPictures);
        editor.putBoolean(PREFS_DOWNLOAD_VIDEO, mDownloadVideo);
        editor.putBoolean(PREFS_CONNECT_LOCAL, mConnectLocal);
        editor.putBoolean(PREFS_HAVE_UPLOADED_EMAIL_ADDRESS, mHaveUploadedEmailAddress);
        editor.putBoolean(PREFS_GO_HOME, mGoHome);
        editor.commit();
    }

    /**
     * Each icon getter picks the dark drawable when useDarkIcons is true, which Supplier sets only
     * for a use_dark_icons value of "true" or "yes".
     */
    public int getSyncResourceId() {
        if (mSupplier.useDarkIcons) return R.drawable.btn_playable_list_sync_dark;
        else return R.drawable.btn_playable_list_sync;
    }

    public int getCalendarIconResourceId() {
        if (mSupplier.useDarkIcons) return R.drawable.calendar_icon_dark;
        else return R.drawable.calendar_icon;
    }

    public int getImportResourceId() {
        if (mSupplier.useDarkIcons) return R.drawable.btn_playable_list_import_dark;
        else return R.drawable.btn_playable_list_import;
    }

    public int getShareResourceId() {
        if (mSupplier.useDarkIcons) return R.drawable.btn_photo_share_dark;
        else return R.drawable.btn_photo_share;
    }

    public int getRotateResourceId() {
        if (mSupplier.useDarkIcons) return R.drawable.btn_photo_rotate_dark;
        else return R.drawable.btn_photo_rotate;
    }

    public int getDeleteResourceId() {
        if (mSupplier.useDarkIcons) return R.drawable.btn_photo_delete_dark;
        else return R.drawable.btn_photo_delete;
    }

    public int getContrastResourceId() {
        if (mSupplier.useDarkIcons) return R.drawable.btn_photo_contrast_dark;
        else return R.drawable.btn_photo_contrast;
    }

    public int getContrastMinusResourceId() {
        if (mSupplier.useDarkIcons) return R.drawable.btn_photo_adjustment_minus_dark;
        else return R.drawable.btn_photo_adjustment_minus;
    }

    public int getContrastPlusResourceId() {
        if (mSupplier.useDarkIcons) return R.drawable.btn_photo_adjustment_plus_dark;
        else return R.drawable.btn_photo_adjustment_plus;
    }

    public int getBrightnessResourceId() {
        if (mSupplier.useDarkIcons) return R.drawable.btn_photo_brightness_dark;
        else return R.drawable.btn_photo_brightness;
    }

    public int getBrightnessMinusResourceId() {
        if (mSupplier.useDarkIcons) return R.drawable.btn_photo_adjustment_minus_dark;
        else return R.drawable.btn_photo_adjustment_minus;
    }

    public int getBrightnessPlusResourceId() {
        if (mSupplier.useDarkIcons) return R.drawable.btn_photo_adjustment_plus_dark;
        else return R.drawable.btn_photo_adjustment_plus;
    }

    public Boolean downloadVideosAllAtOnce() {
        return mSupplier.downloadAllVideosAtOnce;
    }

    public String getVenueId() {
        return mSupplier.code;
    }

    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a few colour names, and throws
     * IllegalArgumentException otherwise, so a malformed colour in supplier XML surfaces as an
     * exception from the colour getters below.
     */
    public int hexStringToColor(String colourHexString) {
        int colour = Color.parseColor(colourHexString);
        return colour;
    }

    /**
     * Without XML colour tags, these getters fall back to the defaults set on the Supplier fields.
     */
    public int getBackgroudColour() {
        return hexStringToColor(mSupplier.htmlBackgroundColor);
    }

    public int getTextColour() {
        return hexStringToColor(mSupplier.htmlTextColor);
    }

    public int getButtonTopColour() {
        return hexStringToColor(mSupplier.htmlButtonTopColor);
    }

    public int getButtonBottomColour() {
        return hexStringToColor(mSupplier.htmlButtonBottomColor);
    }

    /**
     * Fixed colours that do not depend on the supplier.
     */
    public int getButtonTopColourDisabled() {
        return hexStringToColor("#919191");
    }

    public int getButtonBottomColourDisabled() {
        return hexStringToColor("#878787");
    }

    public int getButtonTopColourDark() {
        return hexStringToColor("#2a2a2a");
    }

    public int getButtonBottomColourDark() {
        return hexStringToColor("#1e1e1e");
    }

    public int getSubtextColour() {
        return hexStringToColor(mSupplier.htmlSubtextColor);
    }

    public boolean showDownloadFromHome() {
        return mSupplier.showDownloadFromHome;
    }

    public boolean showDownloadOnSite() {
        return mSupplier.showDownloadOnSite;
    }

    public boolean useDualPlayer() {
        return mSupplier.useDualPlayer;
    }

    public String getWebUrl() {
        return mSupplier.webUrl;
    }

    public String downloadAtHomeButtonText() {
        return mSupplier.downloadAtHomeButtonText;
    }

    public String downloadOnSiteButtonText() {
        return mSupplier.downloadOnSiteButtonText;
    }

    public Boolean downloadAtHomeButtonShowIcon() {
        return mSupplier.downloadAtHomeButtonShowIcon;
    }

    public Boolean downloadOnSiteButtonShowIcon() {
        return mSupplier.downloadOnSiteButtonShowIcon;
    }

    /**
     * For network-loaded suppliers the logo is read from the files directory. If decoding fails
     * (missing or broken file), a background download is started and this call returns null; once
     * the file is written the activity's settingsImageFileDownloaded is called, so a later call
     * can decode it. Bundled suppliers instead look up a drawable named after the logo without its
     * extension, e.g. "logo.png" becomes "logo".
     */
    public Bitmap getLogo(ThrillpicActivity activity) {
        Bitmap logo = null;
        if (mSupplier.loadedFromNetwork == true) {
            String imagesPath = getSavedSettingsImagePath();
            String logoPath = resolveSettingsImagePath(imagesPath, mSupplier.logoName);
            // Null when the name is empty or would resolve outside the files directory; no
            // download is started in that case.
            if (logoPath == null) {
                return null;
            }
            Bitmap decodedBitmap = BitmapFactory.decodeFile(logoPath, new BitmapFactory.Options());
            if (decodedBitmap == null) {
                // The task writes to logoPath, the same path decoded above, and fetches the file
                // by its plain name from the supplier's server folder.
                final DownloadSettingsTask imageTask = new DownloadSettingsTask();
                imageTask.bTypeImage = true;
                imageTask.outFilePath = logoPath;
                imageTask.imageFileName = mSupplier.logoName;
                imageTask.mActivity = new WeakReference(activity);
                imageTask.execute(mSupplier.code);
            }
            logo = decodedBitmap;
        } else {
            Resources resources = activity.getResources();
            String resourceName = FilenameUtils.removeExtension(mSupplier.logoName);
            int resourceId = resources.getIdentifier(resourceName, "drawable", activity.getPackageName());
            if (resourceId == 0) {
                // fall back to the raw package name
                resourceId = resources.getIdentifier(resourceName, "drawable", activity.getRawPackageName());
            }
            if (resourceId != 0) {
                Drawable drawable = ResourcesCompat.getDrawable(resources, resourceId, null);
                // Only bitmap drawables produce a logo; other drawable types, such as vectors,
                // leave it null.
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    if (bitmapDrawable.getBitmap() != null) {
                        logo = bitmapDrawable.getBitmap();
                    }
                }
            }
        }
        return logo;
    }

    public boolean hasOverlay() {
        // False for the Supplier default "" and true whenever the XML gave a non-empty overlay
        // tag.
        return !mSupplier.overlayName.isEmpty();
    }

    /**
     * Works like getLogo, using overlayName for both the file path and the drawable name.
     */
    public Bitmap getOverlay(ThrillpicActivity activity) {
        Bitmap overlay = null;
        if (mSupplier.loadedFromNetwork == true) {
            String imagesPath = getSavedSettingsImagePath();
            String overlayPath = resolveSettingsImagePath(imagesPath, mSupplier.overlayName);
            if (overlayPath == null) {
                return null;
            }
            Bitmap decodedBitmap = BitmapFactory.decodeFile(overlayPath, new BitmapFactory.Options());
            if (decodedBitmap == null) {
                final DownloadSettingsTask imageTask = new DownloadSettingsTask();
                imageTask.bTypeImage = true;
                imageTask.outFilePath = overlayPath;
                imageTask.imageFileName = mSupplier.overlayName;
                imageTask.mActivity = new WeakReference(activity);
                imageTask.execute(mSupplier.code);
            }
            overlay = decodedBitmap;
        } else {
            Resources resources = activity.getResources();
            String resourceName = FilenameUtils.removeExtension(mSupplier.overlayName);
            int resourceId = resources.getIdentifier(resourceName, "drawable", activity.getPackageName());
            if (resourceId == 0) {
                // fall back to the raw package name
                resourceId = resources.getIdentifier(resourceName, "drawable", activity.getRawPackageName());
            }
            if (resourceId != 0) {
                Drawable drawable = ResourcesCompat.getDrawable(resources, resourceId, null);
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    if (bitmapDrawable.getBitmap() != null) {
                        overlay = bitmapDrawable.getBitmap();
                    }
                }
            }
        }
        return overlay;
    }

    /**
     * Produces "E_<supplier code>_<yyyyMMdd_HHmmss>.txt", with the 15-character stamp taken from
     * the current time in the device's default time zone.
     */
    public String uploadFileName() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Calendar cal = Calendar.getInstance();
        String fileName = "E_" + mSupplier.code + "_" + dateFormat.format(cal.getTime()) + ".txt";
        return fileName;
    }

    public String getSupplierId() {
        return mSupplier.code;
    }

    public String getSupplierCode() {
        return mSupplier.code;
    }

    /**
     * Besides answering, it makes a matching supplier current. Unlike setSupplierCode it leaves
     * the lists, directories and preferences alone; on false, mSupplier is unchanged.
     */
    public boolean isSupplierCodeValid(String supplierCode) {
        boolean foundSupplier = false;
        for (final Supplier existingSupplier : mSuppliers) {
            if (existingSupplier.code.equals(supplierCode)) {
                foundSupplier = true;
                mSupplier = existingSupplier;
                break;
            }
        }
        if (!foundSupplier) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when no parsed supplier has this code, leaving all state unchanged; otherwise
     * it returns whether the directories exist or could be created. The preferences are saved in
     * both outcomes that get past the lookup.
     */
    public boolean setSupplierCode(String supplierCode) {
        boolean foundSupplier = false;
        for (final Supplier existingSupplier : mSuppliers) {
            if (existingSupplier.code.equals(supplierCode)) {
                foundSupplier = true;
                mSupplier = existingSupplier;
                break;
            }
        }
        if (!foundSupplier) {
            return false;
        }
        boolean createdMissingDirectories = true;
        // A new code is appended along with an empty user code so that the parallel lists stay
        // aligned: ["A"]/["u1"] become ["A","B"]/["u1",""] after selecting "B".
        if (supplierCode.length() > 0) {
            int supplierIndex = getSupplierIndex(supplierCode);
            if (supplierIndex < 0) {
                mSupplierList.add(supplierCode);
                mUserList.add("");
            }
            createdMissingDirectories = updateDirectories();
        }
        // Persists the new current code so the constructor reselects it next time.
        save();
        return createdMissingDirectories;
    }

    /**
     * With files directory F and code "ABC" this gives F/ABC, F/ABC/thumbs, F/ABC/download and
     * F/ABC/export.
     */
    protected boolean updateDirectories() {
        // update our directory names
        mAppPath = mFilesDir.getAbsolutePath() + File.separator + getSupplierCode();
        mAppThumbPath = mAppPath + File.separator + "thumbs";
        mAppDownloadPath = mAppPath + File.separator + "download";
        mAppExportPath = mAppPath + File.separator + "export";
        return createMissingDirectories();
    }

    public String getUserCode() {
        return getUserCodeForSupplierCode(mSupplier.code);
    }

    /**
     * Throws when the current code is not in mSupplierList, as with the default supplier before
     * any selection. The padding keeps index access valid: with the supplier at index 2 and
     * mUserList of size 1, two "" entries are added, then index 2 is set.
     */
    public void setUserCode(String userCode) throws Exception {
        int supplierIndex = getSupplierIndex(mSupplier.code);
        if (supplierIndex < 0) {
            throw new Exception("Cannot find suppler:" + mSupplier.code);
        }
        if (supplierIndex > mUserList.size() - 1) {
            // check we don't need to pad out the array
            while (supplierIndex > mUserList.size() - 1) {
                mUserList.add("");
            }
        }
        mUserList.set(supplierIndex, userCode);
        save();
    }

    public String getUserEmailAddress() {
        return mUserEmailAddress;
    }

    public void setUserEmailAddress(String userEmail) {
        mUserEmailAddress = userEmail;
        save();
    }

    public boolean getUserEmailAllow() {
        return mUserEmailAllow;
    }

    public void setUserEmailAllow(boolean allow) {
        mUserEmailAllow = allow;
        save();
    }

    public Boolean getGoHome() {
        return mGoHome;
    }

    public void setGoHome(Boolean shouldGoHome) {
        mGoHome = shouldGoHome;
        save();
    }

    public boolean getDownloadPictures() {
        return mDownloadPictures;
    }

    public void setDownloadPictures(boolean download) {
        mDownloadPictures = download;
        save();
    }

    public boolean getDownloadVideo() {
        return mDownloadVideo;
    }

    public void setDownloadVideo(boolean download) {
        mDownloadVideo = download;
        save();
    }

    public boolean getConnectLocal() {
        return mConnectLocal;
    }

    public void setConnectLocal(boolean connect) {
        mConnectLocal = connect;
        save();
    }

    public boolean getHaveUploadedEmailAddress() {
        return mHaveUploadedEmailAddress;
    }

    public void setHaveUploadedEmailAddress(boolean haveUploadedEmailAddress) {
        mHaveUploadedEmailAddress = haveUploadedEmailAddress;
        save();
    }

    /**
     * Linear search returning the first matching index, or -1 when the code is absent.
     */
    public int getSupplierIndex(String supplierCode) {
        for (int supplier = 0; supplier < mSupplierList.size(); supplier++) {
            if (mSupplierList.get(supplier).equals(supplierCode)) {
                return supplier;
            }
        }
        return -1;
    }

    /**
     * Returns "" both for an unknown supplier and for a supplier whose user list entry is missing,
     * so callers cannot tell the two apart.
     */
    public String getUserCodeForSupplierCode(String supplierCode) {
        int supplier = getSupplierIndex(supplierCode);
        if (supplier < 0 || supplier >= mUserList.size()) {
            return "";
        }
        return mUserList.get(supplier);
    }

    /**
     * mkdirs creates missing parents, so the first call also creates the supplier folder at
     * mAppPath. The method stops at the first failure, leaving later folders uncreated and
     * returning false; existing folders are skipped.
     */
    protected boolean createMissingDirectories() {
        File downloadDir = new File(mAppDownloadPath);
        if (!downloadDir.exists() && !downloadDir.isDirectory()) {
            if (!downloadDir.mkdirs()) {
                return false;
            }
        }
        File thumbDir = new File(mAppThumbPath);
        if (!thumbDir.exists() && !thumbDir.isDirectory()) {
            if (!thumbDir.mkdirs()) {
                return false;
            }
        }
        File exportDir = new File(mAppExportPath);
        if (!exportDir.exists() && !exportDir.isDirectory()) {
            if (!exportDir.mkdirs()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both return a constant true.
     */
    public static boolean joinHotspot() {
        return true;
    }

    public static boolean uploadForThisSupplier() {
        return true;
    }

    // One setting (system property server.url, e.g. http://127.0.0.1:8080) points every host that the
    // app names at another server; unset, the given hosts stay.
    static String serverUrl = System.getProperty("server.url");

    /**
     * The regex replaces only the scheme, host and any port, keeping the path: a URL ending in
     * "/help/" becomes serverUrl + "/help/". serverUrl is read once, when the class loads.
     */
    static String server(String url) {
        return serverUrl == null ? url : url.replaceFirst("^https?://[^/]+", serverUrl);
    }

    public String getUnknownVenueUrl() {
        return server(isFranceVersion() ? "http://venue-media.example/unknown-venue-code-fr/" : "http://venue-media.example/unknown-venue-code/");
    }

    public String getTermsUrl() {
        return server(isFranceVersion() ? "http://venue-media.example/terms-conditions-fr/" : "http://venue-media.example/terms-conditions/");
    }

    protected String getThrillpicBaseUrl() {
        return server("http://venue-media.example");
    }

    public String getThrillpicWebUrl() {
        // Not passed through server(), so setting server.url does not redirect this address.
        return "http://www.venue-media.example";
    }

    /**
     * The France branch returns a fixed address that does not go through server() and ignores the
     * base URL built above.
     */
    public String getHelpUrl() {
        String helpUrl = getThrillpicBaseUrl() + "/help/";
        if (isFranceVersion()) {
            return "https://www.photo-partner.example/support";
        }
        return helpUrl;
    }

    /**
     * Base URL, then the venue code, then "/"; with an empty code this ends in "//".
     * getThrillpicPreBuyUrl builds the same string.
     */
    public String getThrillpicMainMenuUrl() {
        String url = getThrillpicBaseUrl() + "/" + getVenueId() + "/";
        return url;
    }

    public String getThrillpicPreBuyUrl() {
        String url = getThrillpicBaseUrl() + "/" + getVenueId() + "/";
        return url;
    }

    /**
     * Runs the pull parser to the end, dispatching start tags, text and end tags to the xml*
     * handlers, then turns each collected dictionary into a Supplier. Any exception, including a
     * parse error, is caught and yields false, and no Supplier is built from that parse. Callers
     * clear xmlSuppliers beforehand; this method does not.
     */
    protected Boolean loadXMLFromStream(InputStream is, Boolean isNetwork) {
        InputStreamReader xmlIsReader = new InputStreamReader(is);
        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            xmlFactoryObject.setNamespaceAware(true);
            XmlPullParser parser = xmlFactoryObject.newPullParser();
            parser.setInput(xmlIsReader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        xmlStartTag(parser.getName());
                        break;
                    case XmlPullParser.TEXT:
                        xmlBuildTagValue(parser.getText());
                        break;
                    case XmlPullParser.END_TAG:
                        xmlEndTag(parser.getName());
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

            for (Hashtable dictionary : xmlSuppliers) {
                // loadedFromNetwork decides whether getLogo and getOverlay read files from disk or
                // look up drawables.
                Supplier tmpSupplier = new Supplier(dictionary);
                tmpSupplier.loadedFromNetwork = isNetwork;
                // Entries still flagged error (missing code, logo or use_dark_icons) are printed
                // and dropped.
                if (!tmpSupplier.error) {
                    for (int i = 0; i < mSuppliers.size(); i++) {
                        Supplier archivedSupplier = mSuppliers.get(i);
                        if (archivedSupplier.code.equals(tmpSupplier.code)) {
                            // A supplier with a known code replaces the old entry at the same
                            // index instead of being appended.
                            mSuppliers.set(i, tmpSupplier);
                            return true;
                        }
                    }
                    mSuppliers.add(tmpSupplier);
                } else {
                    System.out.println("Supplier Error");
                }
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Clears both lists first, so the bundled resource is the baseline; saved network files loaded
     * later only add or replace entries.
     */
    public Boolean loadXML(final Activity activity) {
        InputStream inputStream = activity.getResources().openRawResource(R.raw.suppliers);
        xmlSuppliers.clear();
        mSuppliers.clear();
        return loadXMLFromStream(inputStream, false);
    }

    protected String getSavedXMLPath(String venueId) {
        // Example: files directory F and venue "ABC" give F/ABC.xml, the same path
        // DownloadSettingsTask writes to.
        String savedXMLPath = mFilesDir.getAbsolutePath() + File.separator + venueId + ".xml";
        return savedXMLPath;
    }

    protected String getSavedSettingsImagePath() {
        return mFilesDir.getAbsolutePath();
    }

    /**
     * Canonicalises both paths and accepts only a target strictly inside the base: "logo.png"
     * passes, while "../x.png" or an empty name (which resolves to the base itself) gives null.
     * The returned string is the plain joined path, not the canonical one. An IOException while
     * canonicalising also gives null.
     */
    private String resolveSettingsImagePath(String imagesPath, String fileName) {
        try {
            File base = new File(imagesPath).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            if (target.getPath().startsWith(base.getPath() + File.separator)) {
                return imagesPath + File.separator + fileName;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Keeps mSuppliers, so the file's suppliers merge into those already loaded. A missing file
     * raises FileNotFoundException, an IOException, and yields false.
     */
    protected Boolean loadXMLFromSavedNetwork(final String venueId, final ThrillpicActivity activity) {
        final String xmlPath = getSavedXMLPath(venueId);
        xmlSuppliers.clear();
        try {
            return loadXMLFromStream(new FileInputStream(xmlPath), true);
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Returns 1 when a saved file was loaded (skipped when forceDownload is true), -1 when no
     * network is available, and 0 when a download has started; in that case the outcome arrives
     * later through onPostExecute.
     */
    public int loadXMLFromNetwork(final String venueId, final ThrillpicActivity activity, Boolean forceDownload) {
        if (!forceDownload) {
            if (loadXMLFromSavedNetwork(venueId, activity)) {
                return 1;
            }
        }
        if (!isNetworkAvailable(activity)) {
            return -1;
        }
        final DownloadSettingsTask xmlTask = new DownloadSettingsTask();
        xmlTask.bTypeXML = true;
        xmlTask.outFilePath = getSavedXMLPath(venueId);
        xmlTask.mActivity = new WeakReference(activity);
        xmlTask.execute(venueId);
        return 0;
    }

    /**
     * Below API 23 it asks the older NetworkInfo API; from 23 on, a connection counts only if the
     * active network has a cellular or Wi-Fi transport. Without a ConnectivityManager or active
     * network it reports false.
     */
    private boolean isNetworkAvailable(ThrillpicActivity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (cm != null) {
            if (Build.VERSION.SDK_INT < 23) {
                final NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    isConnected = isNetworkAvailableApiSub23(ni);
                }
            } else {
                final Network n = cm.getActiveNetwork();
                if (n != null) {
                    final NetworkCapabilities nc = cm.getNetworkCapabilities(n);
                    isConnected = (nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)));
                }
            }
        }
        return isConnected;
    }

    /**
     * Accepts a connected network of type Wi-Fi, mobile or VPN; the newer path above does not
     * check for VPN.
     */
    private boolean isNetworkAvailableApiSub23(final NetworkInfo networkInfo) {
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        return isConnected && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                networkInfo.getType() == ConnectivityManager.TYPE_VPN);
    }

    /**
     * A supplier tag starts fresh tables for the supplier and its waiver. Every other tag clears
     * currentKey, so its text is ignored unless the tag is one of dictionaryKeys; waiver and
     * question-block tags also start fresh containers.
     */
    protected void xmlStartTag(String key) {

        if (key.equalsIgnoreCase(supplierKey)) {
            currentDirectory = new Hashtable<String, Object>();
            currentWaiver = new Hashtable<String, Object>();
            currentWaiverQuestionBlock = new ArrayList<String>();
        } else {
            currentKey = "";
            for (String dictionaryKey : this.dictionaryKeys) {
                if (key.equalsIgnoreCase(dictionaryKey)) {
                    currentValue = "";
                    // The key keeps the tag's spelling as written, and the value is stored under
                    // that spelling, while Supplier looks keys up in lower case, so only
                    // lower-case tags reach it.
                    currentKey = key;
                }
            }
            if (key.equalsIgnoreCase(waiverKey)) {
                currentWaiver = new Hashtable<String, Object>();
                currentWaiverQuestionBlocks = new ArrayList<ArrayList>();
            }

            if (key.equalsIgnoreCase(waiverQuestionBlockKey)) {
                currentWaiverQuestionBlock = new ArrayList<String>();
            }
        }
    }

    /**
     * Text can arrive in several TEXT events, including whitespace between tags, so it is
     * appended; it is dropped while no collected tag is open.
     */
    protected void xmlBuildTagValue(String str) {
        if (currentKey.isEmpty()) {
            return;
        }
        currentValue += str;
    }

    /**
     * Routes the collected text by closing tag and resets the text state so the next tag starts
     * empty.
     */
    protected void xmlEndTag(String tagName) {
        if (tagName.equalsIgnoreCase(supplierKey)) {
            // validate our Supplier
            Object objectCode = currentDirectory.get("code");
            if (objectCode instanceof String) {
                xmlSuppliers.add(currentDirectory);
            }
        } else if (tagName.equalsIgnoreCase(waiverHTMLKey)) {
            // The waiver HTML goes into the waiver table, not into the supplier dictionary.
            currentWaiver.put(waiverHTMLKey, currentValue);
            currentValue = "";
            currentKey = "";
        } else if (tagName.equalsIgnoreCase(waiverKey)) {
            // Closing a waiver stores its question blocks in it, attaches it to the supplier under
            // "waiver" and starts fresh containers for a following waiver.
            currentWaiver.put(waiverQuestionBlocksKey, currentWaiverQuestionBlocks);
            currentDirectory.put(waiverKey, currentWaiver);
            currentWaiver = new Hashtable<String, Object>();
            currentWaiverQuestionBlocks = new ArrayList<ArrayList>();
            currentWaiverQuestionBlock = new ArrayList<String>();
        } else if (tagName.equalsIgnoreCase(waiverQuestionKey)) {
            // Each question's text is added in document order to the open block.
            currentWaiverQuestionBlock.add(currentValue);
            currentValue = "";
            currentKey = "";
        } else if (tagName.equalsIgnoreCase(waiverQuestionBlockKey)) {
            // Closed blocks are kept in document order, so the first block in the XML is at index
            // 0.
            currentWaiverQuestionBlocks.add(currentWaiverQuestionBlock);
            currentWaiverQuestionBlock = new ArrayList<String>();
        } else {
            // A closing tag for a collected key stores its accumulated text; closing tags of
            // ignored elements arrive with currentKey already empty and change nothing.
            if (currentKey.isEmpty()) {
                return;
            }
            Log.d("XML DUMP", currentKey + ": " + currentValue);
            currentDirectory.put(currentKey, currentValue);
            currentValue = "";
            currentKey = "";
        }
    }

    /**
     * One supplier's settings, built from a parsed dictionary; field defaults apply to any tag the
     * XML leaves out.
     */
    public class Supplier {
        /**
         * Stays true unless the dictionary constructor reaches its end, which requires code, logo
         * and use_dark_icons.
         */
        protected Boolean error = true;
        protected String code = "";
        protected String logoName = "";
        protected String overlayName = "";
        protected Boolean useDarkIcons = false;
        protected Boolean downloadAllVideosAtOnce = false;
        protected Boolean showDownloadFromHome = false;
        protected Boolean showDownloadOnSite = false;
        protected Boolean showMainMenuButton = false;
        protected Boolean showBuyButton = false;
        protected Boolean useDualPlayer = false;
        protected String webUrl = "";
        protected String htmlBackgroundColor = "#FFFFFF";
        protected String htmlTextColor = "#000000";
        protected String htmlSubtextColor = "#000000";
        protected String htmlButtonTopColor = "#1FB962";
        protected String htmlButtonBottomColor = "#1EAC5B";
        protected Boolean loadedFromNetwork = false;
        protected String downloadOnSiteButtonText = "";
        /**
         * The two show-icon flags default to true, unlike the other flags.
         */
        protected Boolean downloadOnSiteButtonShowIcon = true;
        protected String downloadAtHomeButtonText = "";
        protected Boolean downloadAtHomeButtonShowIcon = true;
        /**
         * Counters that neither constructor sets; they stay 0 here.
         */
        public Integer videos = 0;
        public Integer photos = 0;

        public Supplier() {
        }

        /**
         * Returns early, leaving error true, when code or logo is missing or not a string.
         */
        public Supplier(Hashtable dictionary) {
            Object objectCode = dictionary.get("code");
            if (objectCode instanceof String) {
                this.code = (String) objectCode;
            } else {
                return;
            }
            Object logoName = dictionary.get("logo");
            if (logoName instanceof String) {
                this.logoName = (String) logoName;
            } else {
                return;
            }

            // Every remaining field is read inside this check, so an entry without use_dark_icons
            // keeps all defaults and stays in error.
            Object darkIconsObject = dictionary.get("use_dark_icons");
            if (darkIconsObject instanceof String) {
                String darkIconsString = (String) darkIconsObject;
                // Flags become true for "true" or "yes" in any case and otherwise keep their false
                // default, e.g. "1" leaves useDarkIcons false.
                if (darkIconsString.equalsIgnoreCase("true") || darkIconsString.equalsIgnoreCase("yes")) {
                    useDarkIcons = true;
                }

                Object downloadAllAtOnceObj = dictionary.get("download_all_videos_at_once");
                if (downloadAllAtOnceObj instanceof String) {
                    String downloadAllAtOnceString = (String) downloadAllAtOnceObj;
                    if (downloadAllAtOnceString.equalsIgnoreCase("true") || downloadAllAtOnceString.equalsIgnoreCase("yes")) {
                        downloadAllVideosAtOnce = true;
                    }
                }

                Object showDownloadFromHomeObj = dictionary.get("show_download_from_home");
                if (showDownloadFromHomeObj instanceof String) {
                    String downloadFromHomeString = (String) showDownloadFromHomeObj;
                    if (downloadFromHomeString.equalsIgnoreCase("true") || downloadFromHomeString.equalsIgnoreCase("yes")) {
                        showDownloadFromHome = true;
                    }
                }

                Object showDownloadOnSiteObj = dictionary.get("show_download_on_site");
                if (showDownloadOnSiteObj instanceof String) {
                    String downloadOnSiteString = (String) showDownloadOnSiteObj;
                    if (downloadOnSiteString.equalsIgnoreCase("true") || downloadOnSiteString.equalsIgnoreCase("yes")) {
                        showDownloadOnSite = true;
                    }
                }

                Object showMainMenuButtonObj = dictionary.get("show_main_menu_button");
                if (showMainMenuButtonObj instanceof String) {
                    String showMainMenuButtonString = (String) showMainMenuButtonObj;
                    if (showMainMenuButtonString.equalsIgnoreCase("true") || showMainMenuButtonString.equalsIgnoreCase("yes")) {
                        showMainMenuButton = true;
                    }
                }

                Object showBuyButtonObj = dictionary.get("show_buy_button");
                if (showBuyButtonObj instanceof String) {
                    String showBuyButtonString = (String) showBuyButtonObj;
                    if (showBuyButtonString.equalsIgnoreCase("true") || showBuyButtonString.equalsIgnoreCase("yes")) {
                        showBuyButton = true;
                    }
                }

                Object useDualPlayerObj = dictionary.get("use_dual_player");
                if (useDualPlayerObj instanceof String) {
                    String useDualPlayerString = (String) useDualPlayerObj;
                    if (useDualPlayerString.equalsIgnoreCase("true") || useDualPlayerString.equalsIgnoreCase("yes")) {
                        useDualPlayer = true;
                    }
                }

                Object webUrlObject = dictionary.get("web_url");
                if (webUrlObject instanceof String) {
                    webUrl = (String) webUrlObject;
                }

                Object backgroundColourObject = dictionary.get("background_colour");
                if (backgroundColourObject instanceof String) {
                    htmlBackgroundColor = (String) backgroundColourObject;
                }

                Object textColourObject = dictionary.get("text_color");
                if (textColourObject instanceof String) {
                    htmlTextColor = (String) textColourObject;
                }


                Object subtextColourObject = dictionary.get("sub_text_color");
                if (subtextColourObject instanceof String) {
                    htmlSubtextColor = (String) subtextColourObject;
                }

                Object overlayObject = dictionary.get("overlay");
                if (overlayObject instanceof String) {
                    overlayName = (String) overlayObject;
                }

                Object buttonTopColourObject = dictionary.get("button_color_top");
                if (buttonTopColourObject instanceof String) {
                    htmlButtonTopColor = (String) buttonTopColourObject;
                }

                Object buttonBottomColourObject = dictionary.get("button_color_bottom");
                if (buttonBottomColourObject instanceof String) {
                    htmlButtonBottomColor = (String) buttonBottomColourObject;
                }

                Object downloadOnSiteButtonTextObject = dictionary.get("download_on_site_button_text");
                if (downloadOnSiteButtonTextObject instanceof String) {
                    downloadOnSiteButtonText = (String) downloadOnSiteButtonTextObject;
                }

                Object downloadOnSiteButtonShowIconObj = dictionary.get("download_on_site_button_show_icon");
                if (downloadOnSiteButtonShowIconObj instanceof String) {
                    String downloadOnSiteButtonShowIconString = (String) downloadOnSiteButtonShowIconObj;
                    if (downloadOnSiteButtonShowIconString.equalsIgnoreCase("true") || downloadOnSiteButtonShowIconString.equalsIgnoreCase("yes")) {
                        // Unlike the flags above, any value other than "true" or "yes" sets this
                        // to false, overriding the true default.
                        downloadOnSiteButtonShowIcon = true;
                    } else {
                        downloadOnSiteButtonShowIcon = false;
                    }
                }

                Object downloadAtHomeButtonTextObject = dictionary.get("download_at_home_button_text");
                if (downloadAtHomeButtonTextObject instanceof String) {
                    downloadAtHomeButtonText = (String) downloadAtHomeButtonTextObject;
                }

                Object downloadAtHomeButtonShowIconObj = dictionary.get("download_at_home_button_show_icon");
                if (downloadAtHomeButtonShowIconObj instanceof String) {
                    String downloadAtHomeButtonShowIconString = (String) downloadAtHomeButtonShowIconObj;
                    if (downloadAtHomeButtonShowIconString.equalsIgnoreCase("true") || downloadAtHomeButtonShowIconString.equalsIgnoreCase("yes")) {
                        downloadAtHomeButtonShowIcon = true;
                    } else {
                        downloadAtHomeButtonShowIcon = false;
                    }
                }

                error = false;
            }
        }
    }

    /**
     * Downloads one settings file to disk. The caller sets exactly one of bTypeXML or bTypeImage,
     * plus outFilePath, mActivity and, for images, imageFileName, then executes it with the
     * supplier code. The result is the byte count written, or -1.
     */
    public class DownloadSettingsTask extends AsyncTask<String, Void, Integer> {
        public String outFilePath = "";
        public WeakReference<ThrillpicActivity> mActivity = null;
        public Boolean bTypeXML = false;
        public Boolean bTypeImage = false;
        public String imageFileName = "";
        protected String mCode = "";

        @Override
        protected Integer doInBackground(String... code) {

            // Equal flags mean both or neither are set, and either way the task cannot know what
            // to fetch.
            if (bTypeXML == bTypeImage) {
                Log.e("Settings", "Error get settings format 1");
                return -1;
            }
            if (!bTypeXML && !bTypeImage) {
                Log.e("Settings", "Error get settings format 2");
                return -1;
            }
            if (bTypeImage && imageFileName.isEmpty()) {
                Log.e("Settings", "Error get settings format 3");
                return -1;
            }
            // The supplier code is needed for the XML file name and for the callbacks in
            // onPostExecute.
            if (code.length <= 0)
                return -1;

            mCode = code[0];
            DataInputStream in = null;
            FileOutputStream fos = null;
            // Builds the server folder URL and adds "<code>.xml" or the image name; File.separator
            // is "/" on Android, so it serves as the URL separator.
            String urlpath = server(Settings.isFranceVersion() ? "http://venue-media.example/supplierfr" : "http://venue-media.example/supplieruk");
            if (bTypeXML)
                urlpath += File.separator + mCode + ".xml";
            else
                urlpath += File.separator + imageFileName;

            InputStream is = null;
            int downloadedSize = 0;
            // Copies the response in 10240-byte chunks, overwriting any existing file; read
            // returns -1 at end of stream, which ends the loop.
            try {
                URL url = new URL(urlpath);
                is = url.openStream();
                in = new DataInputStream(is);
                byte[] buffer = new byte[10240];
                int bytesRead = 0;
                File f = new File(outFilePath);
                fos = new FileOutputStream(f, false);
                while ((bytesRead = in.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                    downloadedSize += bytesRead;
                }
                fos.close();
                in.close();
                is.close();
            } catch (IOException e) {
                try {
                    if (fos != null)
                        fos.close();
                    if (in != null)
                        in.close();
                    if (is != null)
                        is.close();
                } catch (Exception ie) {

                }

                Log.e("Settings", "Error getting the settings from server : " + e.getMessage().toString());
                return -1;
            }

            // An empty response gives 0, which onPostExecute treats as a failure just like -1.
            return downloadedSize;
        }

        private Bitmap download(final String urlPath) {
            Bitmap result = null;
            InputStream is = null;
            BufferedInputStream in = null;
            try {
                URLConnection urlConnection = new URL(urlPath).openConnection();
                urlConnection.connect();
                is = urlConnection.getInputStream();
                in = new BufferedInputStream(is);
                result = BitmapFactory.decodeStream(in);
                in.close();
                is.close();
            } catch (IOException e) {
                Log.e("Hub", "Error getting the image from server : " + e.getMessage().toString());
            }
            return result;
        }


        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread. If the activity has been collected, nothing happens, so a
            // downloaded XML file is not loaded until the next loadXMLFromSavedNetwork call.
            if (mActivity.get() == null) {
                return;
            }
            if (bTypeXML) {
                if (result > 0) {
                    // Merges the freshly written file into mSuppliers before notifying the
                    // activity, so the callback can select the new supplier by its code.
                    loadXMLFromSavedNetwork(mCode, mActivity.get());
                    mActivity.get().settingsFileDownloaded(mCode);
                } else {
                    mActivity.get().settingsFileDownloadFailed();
                }
            }
            if (bTypeImage) {
                if (result > 0) {
                    mActivity.get().settingsImageFileDownloaded(mCode);
                } else {
                    mActivity.get().settingsImageFileDownloadFailed();
                }
            }
        }
    }

}
