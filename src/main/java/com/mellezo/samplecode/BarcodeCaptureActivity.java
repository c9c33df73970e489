package com.mellezo.samplecode;

/** Reads a QR code from the camera and returns it as the "Barcode" extra (issue 4 completes it). */
public class BarcodeCaptureActivity extends ThrillpicActivity {
    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";
    public static final String BarcodeObject = "Barcode";
}
