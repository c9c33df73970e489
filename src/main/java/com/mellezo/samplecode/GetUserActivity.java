package com.mellezo.samplecode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Screen to type or scan the user code. It finishes with RESULT_OK once the code is stored.
 */
public class GetUserActivity extends ThrillpicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_user);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)  {
            actionBar.hide();
        }

        // set the logo
        ImageButton logoBtn = (ImageButton) findViewById(R.id.getUserSupplierLogo);
        logoBtn.setImageBitmap(settings.getLogo(this));

        logoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // trap logo button click events
            }
        });

        // set colours
        ViewGroup layout = (ViewGroup) findViewById(R.id.GetUserLayoutHolder);
        layout.setBackgroundColor(settings.getBackgroudColour());

        //set text colour
        TextView txtView = (TextView) findViewById(R.id.getUserTopText);
        txtView.setTextColor(settings.getTextColour());

        TextView subView = (TextView) findViewById(R.id.getUserSubText);
        subView.setTextColor(settings.getSubtextColour());

        // event listener for the user code entry button
        Button continueBtn = (Button) findViewById(R.id.get_user_code_entry_action_btn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // respond to the continue button click
                if (saveUserCode()) {
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        //Add an event listener for the scan code button
        ImageButton qrButton = (ImageButton)  findViewById(R.id.get_user_code_scan_btn);
        qrButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // respond to the QR Scan button click
                Intent i = new Intent(GetUserActivity.this, BarcodeCaptureActivity.class);
                i.putExtra("AutoFocus", true);
                i.putExtra("UseFlash", false);
                // The request code must match the check in onActivityResult.
                startActivityForResult(i, Settings.BARCODE_CAPTURE_ACTIVITY);
            }
        });

    }

    /**
     * The code is lowercased and trimmed, and an empty code is rejected. A storage exception
     * becomes a popup, and the screen stays open.
     */
    protected boolean saveUserCode() {
        //return true if the user Code is succesfully saved, false if invalid


        EditText edtText;

        // get the user code control
        edtText = (EditText) findViewById(R.id.get_user_code_entry);

        // get the user code from the entry
        String userCode = edtText.getText().toString().toLowerCase().trim();

        // check that this is not empty
        if (userCode.isEmpty()) {
            popupMessage(this, this.getString(R.string.get_user_error_missing));
            return false;
        } else {
            // attempt to save the user code, if there is a problem show a popup message
            try {
                settings.setUserCode(userCode);
            } catch (Exception ex) {
                popupMessage(this, "Error in setting user code (possibly bad directories)");
                return false;

            }
        }


        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Settings.BARCODE_CAPTURE_ACTIVITY) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    EditText edtText;
                    edtText = (EditText) findViewById(R.id.get_user_code_entry);
                    // The scan goes through the text field, so it gets the same lowercasing,
                    // trimming and empty check as typed input.
                    edtText.setText(barcode.displayValue);
                    Log.d("GetQR", "Barcode read: " + barcode.displayValue);
                    // An empty scan leaves the field for manual entry instead of submitting.
                    if (edtText.getText().length() > 0) {
                        // automatically submit the scanned code
                        Button continueBtn = (Button) findViewById(R.id.get_user_code_entry_action_btn);
                        // Submits through the continue button, which saves and closes the screen
                        // when the code is accepted.
                        continueBtn.performClick();
                    }
                } else {
                    popupMessage(this,"QR code read failed: no data");
                    Log.d("GetQR", "No barcode captured, intent data is null");
                }
            } else {
                popupMessage(this,"QR code read failed" + String.valueOf(resultCode));
                Log.d("GetQR", "No barcode captured: " + String.valueOf(resultCode));
            }
        }
    }
}
