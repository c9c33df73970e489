/*
 * Opens the camera once camera permission is held and passes each preview frame's luminance plane
 * to zxing's QR reader. The first frame that decodes returns its text and finishes the activity.
 * startCamera runs from onResume or from the permission result, and onPause releases the camera,
 * so each return to the activity opens it again.
 */
package com.mellezo.samplecode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Reads a QR code from the camera's preview frames (zxing) and returns it as the "Barcode" extra
 * with CommonStatusCodes.SUCCESS. Backing out returns no data.
 */
public class BarcodeCaptureActivity extends ThrillpicActivity implements Camera.PreviewCallback {
    /**
     * These are Intent extra keys. AutoFocus and UseFlash are read as booleans in startCamera,
     * where a missing extra means false; BarcodeObject is the key of the returned result.
     */
    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";
    public static final String BarcodeObject = "Barcode";

    /**
     * Set only between startCamera and onPause; while it is null, onPreviewFrame ignores frames.
     */
    Camera camera;
    private int frameWidth;
    private int frameHeight;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onResume() {
        super.onResume();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
            return;
        }
        startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults counts as a denial and closes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startCamera();
        else finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Clearing the callback first stops frames from arriving for a camera that is about to
            // be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startCamera() {
        // Prevents a second open, since both onResume and the permission result can reach here.
        if (camera != null) return;
        try {
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            if (getIntent().getBooleanExtra(AutoFocus, false)
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // getSupportedFlashModes returns null on a camera without a flash, so it is checked
            // before contains.
            if (getIntent().getBooleanExtra(UseFlash, false) && params.getSupportedFlashModes() != null
                    && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(params);
            frameWidth = params.getPreviewSize().width;
            frameHeight = params.getPreviewSize().height;
            // The preview needs a target to run; the frames themselves come through the callback.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening or configuring the camera ends the activity without a
            // result.
            Log.e("BarcodeCapture", "camera: " + e);
            finish();
        }
    }

    /** A preview frame (NV21: its first width*height bytes are the luminance). */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A 640x480 preview must hold at least 307200 bytes, the luminance plane that is read
        // below.
        if (camera == null || isFinishing() || data == null || data.length < frameWidth * frameHeight) return;
        try {
            // decode throws when the frame holds no readable code, and the catch below then drops
            // the frame.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, frameWidth, frameHeight, 0, 0, frameWidth, frameHeight, false))));
            Intent intent = new Intent();
            intent.putExtra(BarcodeObject, new Barcode(result.getText(), result.getText()));
            setResult(CommonStatusCodes.SUCCESS, intent);
            finish();
        } catch (Exception e) {
            // no code in this frame: wait for the next one
        }
    }
}
