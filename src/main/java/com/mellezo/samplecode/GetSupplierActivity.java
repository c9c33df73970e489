package com.mellezo.samplecode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Screen for the supplier code, the user's email address and the email consent flag. It finishes
 * with RESULT_OK once the supplier code is stored, either directly or from the
 * settingsFileDownloaded callback.
 */
public class GetSupplierActivity extends ThrillpicActivity {

    public static final String INTENT_GOTO_GALLERY_IMPORT = "GoToGalleryImport";
    public static final String INTENT_GOTO_GALLERY_DOWNLOAD = "GoToGalleryDownload";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_supplier_code);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)  {
            actionBar.hide();
        }

        // intercept the thrillpic logo button
        ImageButton thrillPicLogo = (ImageButton) findViewById(R.id.getSupplierThrillpicLogo);
        thrillPicLogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // trap logo button click events
            }
        });

        // add event listener for the supplier code entry button
        ImageButton continueBtn = (ImageButton) findViewById(R.id.get_supplier_code_entry_menu_btn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // respond to the continue button click
                if (saveSettings()) {
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        // Add event listener for the info button for supplier code entry
        Button predefTxt = (Button) findViewById(R.id.get_supplier_code_entry_info_btn);
        predefTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // respond to the info button click
                showThrillpicUnknownVenuePage();
            }
        });

        // Add event listener for Terms button button
        Button termsBtn = (Button) findViewById(R.id.get_supplier_code_terms_btn);
        termsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // respond to the Terms button button click
                showSupplierTermsPage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EditText edtText;
        // set the supplier code control
        edtText = (EditText) findViewById(R.id.get_supplier_code_entry);
        // All three fields are refilled from settings on every resume, so stored values replace
        // whatever was typed before.
        edtText.setText(settings.getSupplierCode());

        // set the user email address (if there is one)
        edtText = (EditText) findViewById(R.id.get_supplier_user_email_address_entry);
        edtText.setText(settings.getUserEmailAddress());

        // set the user email allow checkbox to the stored value
        CheckBox chkBox = (CheckBox) findViewById(R.id.get_supplier_user_email_address_allow);
        chkBox.setChecked(settings.getUserEmailAllow());

    }

    /**
     * Order matters. The email is checked and stored first, then the consent flag. The supplier
     * code, which may make a network call, is only tried when both succeed. A valid email stays
     * saved even if the supplier code then fails.
     */
    protected boolean saveSettings() {
        // return true if all of the settings are valid and false if there is any problem
        if (!saveEmailAddress()) return false;
        if (!saveEmailAllow()) return false;
        if (!saveSupplierCode()) return false;

        return true;

    }

    /**
     * The supplier code is lowercased and trimmed. For an unknown code, a positive load result
     * means re-check validity, negative means invalid, and 0 means no answer yet. On 0 this
     * returns false with no popup, and the outcome is left to the download callbacks.
     */
    protected boolean saveSupplierCode() {
        //return true if the suppliercode is succesfully saved, false if invalid
        EditText edtText;
        int result;

        // get the supplier code control
        edtText = (EditText) findViewById(R.id.get_supplier_code_entry);

        // get the supplier code from the entry
        String supplierCode = edtText.getText().toString().toLowerCase().trim();

        // check that this is not empty
        if (supplierCode.isEmpty()) {
            popupMessage(this, this.getString(R.string.get_supplier_error_missing));
            return false;
        } else {
            // check that the code is agreed with the server
            // is it one we already have?
            if (!settings.isSupplierCodeValid(supplierCode)) {
                // ask the server for the settings of this code
                result = settings.loadXMLFromNetwork(supplierCode, this, false);
                if (result > 0) {
                    // it is possible that this has taken over so check again
                    if (!settings.isSupplierCodeValid(supplierCode)) {
                        this.popupMessage(this, this.getString(R.string.get_supplier_error_invalid));
                        return false;
                    }
                } else {
                    if (result < 0) {
                        this.popupMessage(this, this.getString(R.string.get_supplier_error_invalid));
                        return false;
                    } else {
                        // 0 is a failed network call, the new code will come later
                        return false;
                    }
                }
            } else {
                // supplier code is valid anyway but should trigger a refresh from the server.
                settings.loadXMLFromNetwork(supplierCode, this, true);
            }

            // Checked before setSupplierCode, so the lookup reflects the codes known before this
            // save.
            if (settings.getSupplierIndex(supplierCode) < 0) {
                // new code so we will need to upload the email address again
                settings.setHaveUploadedEmailAddress(false);
            }
            // attempt to save the supplier code, if there is a problem show a popup message
            if (!settings.setSupplierCode(supplierCode)) {
                this.popupMessage(this, "Error in setting supplier (possibly bad directories) P1");
                return false;

            }
        }

        return true;
    }

    @Override
    public void settingsFileDownloaded(String settingsCode) {
            if (settings.getSupplierIndex(settingsCode) < 0) {
                // new code so we will need to upload the email address again
                settings.setHaveUploadedEmailAddress(false);
            }
            // attempt to save the supplier code, if there is a problem show a popup message
            if (!settings.setSupplierCode(settingsCode)) {
                this.popupMessage(this, "Error in setting supplier (possibly bad directories) P2");
                return;
            }

            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
    }

    @Override
    public void settingsFileDownloadFailed(){
        // report a problem if the entered supplier code is not known locally
        EditText edtText;

        // get the supplier code control
        edtText = (EditText) findViewById(R.id.get_supplier_code_entry);

        // get the supplier code from the entry
        String supplierCode = edtText.getText().toString().toLowerCase().trim();
        // A failed refresh is silent when the code is already known locally. Only an unknown code
        // gets the message.
        if (!settings.isSupplierCodeValid(supplierCode)) {
            this.popupMessage(this, "Error in setting supplier (possibly bad directories) P3");
        }
    }

    protected boolean saveEmailAddress() {
        // return true if the email address is saved
        // return false if the email is blank or malformed

        EditText edtText;

        // get the email address control
        edtText = (EditText) findViewById(R.id.get_supplier_user_email_address_entry);

        // get the email address from the entry
        String emailAddress = edtText.getText().toString().toLowerCase().trim();

        // check that this is not empty
        if (emailAddress.isEmpty()){
            popupMessage(this, this.getString(R.string.get_supplier_error_email_missing));
            return false;
        }

        // Runs on the lowercased, trimmed address and checks its form only.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()){
            popupMessage(this, this.getString(R.string.get_supplier_error_email_invalid));
            return false;
        }

        try {
            settings.setUserEmailAddress(emailAddress);
        } catch (Exception ex) {
            popupMessage(this, this.getString(R.string.get_supplier_error_email_failed));
            return false;
        }

        return true;
    }

    /**
     * Always returns true. It returns boolean only to fit the saveSettings chain.
     */
    protected boolean saveEmailAllow() {
        // get the allow email address checkbox
        CheckBox chkBox = (CheckBox) findViewById(R.id.get_supplier_user_email_address_allow);

        // store the checkbox state
        settings.setUserEmailAllow(chkBox.isChecked());
        return true;
    }

}
