/*
 * Lets the user enter or scan a user code, pick pictures and/or video, and confirm, storing these
 * in the shared settings object and finishing with RESULT_OK. onCreate reads two boolean extras,
 * styles and wires the views, and in on-site mode may join an open hotspot, starting a one-second
 * timer that calls checkWifi on the UI thread until wifiReady enables the download button.
 * onResume copies the stored user code into the field and can open the scanner once.
 * onActivityResult stores a scanned code, and onDestroy cancels the timer.
 */
package com.mellezo.samplecode;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.Timer;
import java.util.TimerTask;

public class GetDownloadInfoActivity extends ThrillpicActivity {
    /**
     * Extra key read in onCreate with Bundle.getBoolean, so an absent key yields false.
     */
    public static String INTENT_PARAMETER_NAME_ONSITE = "INTENT_PARAMETER_NAME_ONSITE";
    public static String INTENT_PARAMETER_NAME_SHOW_CAMERA = "INTENT_PARAMETER_NAME_SHOW_CAMERA";

    Boolean bOnSite = false;
    /**
     * Cleared on the first onResume that uses it, so the scanner opens automatically at most once
     * per instance.
     */
    Boolean bShowCamera = false;
    /**
     * Set only by wifiReady and never reset; once true, checkWifi returns at once.
     */
    Boolean bWifiReady = false;
    ConnectivityManager connectivityManager = null;
    WifiManager wifiManager = null;
    String wifiSSID = "MEDIA DOWNLOAD";
    /**
     * Stays -1 unless addNetwork succeeds, and addNetwork is only called when wifiManager is
     * non-null, so joinHotspot's id check also guards its wifiManager calls.
     */
    int wifiNetId = -1;
    Timer checkWifiTimer = new Timer();

    Boolean showCameraOnResume = true;

    /**
     * Reached either from checkWifi when the hotspot SSID is detected or directly from onCreate
     * when no hotspot join is needed; restores the normal button text and enables the button.
     */
    protected void wifiReady(){
        bWifiReady = true;
        setUpButtonText(R.id.getDownloadNow,this.getResources().getString(R.string.download_now));
        setButtonEnabled(R.id.getDownloadNow, true, false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView or Android throws, so these two
        // calls must keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_download_info);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)  {
            actionBar.hide();
        }

        // Must be assigned before the logo and colour lookups below and before onResume reads the
        // user code.
        settings = new Settings(this);

        Intent data = getIntent();
        bOnSite = data.getExtras().getBoolean(INTENT_PARAMETER_NAME_ONSITE);
        bShowCamera = data.getExtras().getBoolean(INTENT_PARAMETER_NAME_SHOW_CAMERA);

        // set the back button to invisible
        Button backBtn = (Button) findViewById(R.id.navBarBack);
        backBtn.setVisibility(View.INVISIBLE);

        // set the logo
        ImageButton logoBtn = (ImageButton) findViewById(R.id.getDownloadSupplierLogo);
        logoBtn.setImageBitmap(this.settings.getLogo(this));

        logoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // trap logo button click events
            }
        });

        // set colours
        ViewGroup layout = (ViewGroup) findViewById(R.id.getDownloadHolderFieldHolder);
        layout.setBackgroundColor(settings.getBackgroudColour());

        //set choices colour
        TextView txtView = (TextView) findViewById(R.id.getDownloadInfoCheckBoxLabel);
        txtView.setTextColor(settings.getTextColour());

        // Final because the continue button's anonymous listener reads both checkboxes.
        final CheckBox chkPictures = (CheckBox) findViewById(R.id.getDownloadInfoPictures);
        chkPictures.setTextColor(settings.getTextColour());

        final CheckBox chkVideo = (CheckBox) findViewById(R.id.getDownloadInfoVideo);
        chkVideo.setTextColor(settings.getTextColour());

        // Set the main banner continue button
        this.setUpButton(R.id.getDownloadNow, this.getString(R.string.download_now), R.drawable.main_menu_icon);
        View continueBtn = getButton(R.id.getDownloadNow);
        this.setUpButtonHideIcon(R.id.getDownloadNow);

        // In a new instance bWifiReady is still false here, so in on-site mode the button always
        // starts disabled with the waiting text until wifiReady runs.
        if (bOnSite) {
            if (! bWifiReady) {
                setUpButtonText(R.id.getDownloadNow, this.getResources().getString(R.string.download_now_wait));
                setButtonEnabled(R.id.getDownloadNow, false, false);
            }
        }

        // Add an event listener for the continueBtn
        continueBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Boolean bSomethingSelected = false;
                // At least one of the two checkboxes must be ticked; otherwise a popup is shown
                // and saveSettings is never called.
                if (chkPictures.isChecked() || chkVideo.isChecked()) bSomethingSelected = true;
                if (bSomethingSelected) {
                    // The activity only finishes when the code is non-empty and was stored; on
                    // failure saveSettings has already shown its own popup.
                    if (saveSettings()) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    popupMessage(GetDownloadInfoActivity.this, GetDownloadInfoActivity.this.getResources().getString(R.string.get_download_info_must_select_something));
                }
            }
        });

        //Add an event listener for the scan code button
        ImageButton scanBtn = (ImageButton)  findViewById(R.id.getDownloadUserCodeScanBtn);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // respond to the QR Scan button click
                Intent i = new Intent(GetDownloadInfoActivity.this, BarcodeCaptureActivity.class);
                i.putExtra("AutoFocus", true);
                i.putExtra("UseFlash", false);
                // The request code must match the check in onActivityResult.
                startActivityForResult(i, Settings.BARCODE_CAPTURE_ACTIVITY);
            }
        });

        // set up the colours and actions of the help button
        Button helpBtn = (Button) findViewById(R.id.getDownloadSubmenuHelp);
        helpBtn.setTextColor(settings.getSubtextColour());

        helpBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSupplierHelpPage();
            }
        });
        helpBtn.setVisibility(View.GONE);


        if (this.bOnSite) {
            // if we are onsite try to join the hotspot
            if (Settings.joinHotspot()) {
                connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null) {
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                }

                // open network configuration for the hotspot
                WifiConfiguration conf = new WifiConfiguration();
                // WifiConfiguration expects the SSID wrapped in double quotes, and KeyMgmt.NONE
                // describes an open network with no password.
                conf.SSID = "\"" + wifiSSID + "\"";
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                if (wifiManager != null) {
                    wifiNetId = wifiManager.addNetwork(conf);
                }
                // First connection attempt right away; the timer below then rechecks the
                // connection.
                joinHotspot();
                // poll every second until the hotspot is connected
                checkWifiTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkWifi();
                            }
                        });
                    }
                }, 1000, 1000);
            } else {
                wifiReady();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EditText edtText;
        // set some values

        // set the user code control
        edtText = (EditText) findViewById(R.id.getDownloadUserCodeEntry);
        // Runs on every resume, so a code stored by onActivityResult, which Android calls before
        // onResume on return from the scanner, appears in the field.
        edtText.setText(settings.getUserCode());

        // show the camera directly if specified
        if (bShowCamera) {
            bShowCamera = false;    // on resume will happen a second time when the camera returns
            ImageButton scanBtn = (ImageButton)  findViewById(R.id.getDownloadUserCodeScanBtn);
            // Reuses the scan button's listener to launch the barcode activity.
            scanBtn.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the hotspot check ends with the screen
        checkWifiTimer.cancel();
    }

    /**
     * Returns true if the hotspot was already detected or the current connection's SSID equals the
     * quoted hotspot name ignoring case; a null wifiManager, connection info or SSID gives false.
     * The first match calls wifiReady.
     */
    protected Boolean checkWifi(){
        Boolean result=false;
        if (bWifiReady) return  true;
        if (wifiManager != null) {
            String connectedSSID = "\"" + wifiSSID + "\"";
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                if (wifiInfo.getSSID() != null) {
                    if (wifiInfo.getSSID().equalsIgnoreCase(connectedSSID)) {
                        wifiReady();
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only acts when not yet connected and the network was added. enableNetwork with true also
     * disables the other configured networks so the device moves to the hotspot.
     */
    protected void joinHotspot() {
        // try to reconnect with the specified hotspot
        if (! checkWifi()) {            // check that wifi not already connected
            if (wifiNetId > -1) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(wifiNetId, true);
            }
        }
    }

    protected boolean saveSettings() {
        //return true if the user code and download choices are saved, false if invalid
        EditText edtText;

        // get the user code control
        edtText = (EditText) findViewById(R.id.getDownloadUserCodeEntry);

        // get the user code from the entry
        String userCode = edtText.getText().toString().toLowerCase().trim();

        // check that this is not empty
        if (userCode.isEmpty()) {
            popupMessage(this, this.getString(R.string.get_user_error_missing));
            return false;
        } else {
            // attempt to save the user code, if there is a problem show a popup message
            try {
                // If this throws, the method returns false before the checkbox choices below are
                // stored.
                settings.setUserCode(userCode);
            } catch (Exception ex) {
                popupMessage(this, "Error in setting user code (possibly bad directories)");
                return false;
            }
        }

        CheckBox picBox = (CheckBox) findViewById(R.id.getDownloadInfoPictures);
        CheckBox videoBox = (CheckBox) findViewById(R.id.getDownloadInfoVideo);

        // Choices are saved only after the user code was accepted; the connect-local flag copies
        // the on-site extra.
        settings.setDownloadPictures(picBox.isChecked());
        settings.setDownloadVideo(videoBox.isChecked());
        settings.setConnectLocal(bOnSite);

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's request code is handled; other results are ignored after the
        // superclass call.
        if (requestCode == Settings.BARCODE_CAPTURE_ACTIVITY) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    Log.d("GetQR", "Barcode read: " + barcode.displayValue);
                    // Non-empty scans go straight to settings without the lowercasing and trimming
                    // applied to typed codes; the field shows them on the next onResume.
                    if (barcode.displayValue.length() > 0) {
                        // try to save the code
                        try {
                            settings.setUserCode(barcode.displayValue);
                        } catch (Exception ex) {
                            // A failure to store the scanned code is only logged; the user sees no
                            // popup.
                            Log.d("GetQR", "Barcode error in settings: " + barcode.displayValue);
                        }
                    }
                } else {
                    popupMessage(this,"QR code read failed: no data");
                    Log.d("GetQR", "No barcode captured, intent data is null");
                }
            } else {
                // Any result other than SUCCESS, including a cancelled scan, shows a popup with
                // the numeric result code.
                popupMessage(this,"QR code read failed" + String.valueOf(resultCode));
                Log.d("GetQR", "No barcode captured: " + String.valueOf(resultCode));
            }
        }
    }
}
