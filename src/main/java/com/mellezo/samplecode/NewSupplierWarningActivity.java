/*
 * Shows a fullscreen notice after the user picks a new supplier, and its single continue button
 * closes it.
 */
package com.mellezo.samplecode;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;

public class NewSupplierWarningActivity extends ThrillpicActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_new_supplier_warning);

        // hide notification bar
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // hide the title bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        ImageButton btn = (ImageButton) findViewById(R.id.new_supplier_warning_continue_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns the user to the screen that started this one.
                NewSupplierWarningActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
