/*
 * Opens the camera in onResume and releases it in onPause. The preview starts only once the camera
 * is open and the surface exists, whichever of onResume or surfaceCreated comes second.
 * mSurfaceReady carries the surface's state between those callbacks. onPreviewFrame turns each
 * frame into a luminance bitmap and asks the QR-only reader to decode it. The first hit stops the
 * callback and finishes with the text.
 */
package com.example.demoqrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.utils.DLog;
import com.example.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner: shows the back camera's preview and decodes each frame with zxing. A hit returns
 * RESULT_OK with the text in extra "resultOk"; no camera or Back returns RESULT_CANCELED with a
 * message in extra "resultFail".
 */
public class SimpleScannerActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "SimpleScannerActivity";

    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to decide whether
     * it can start the preview itself.
     */
    private boolean mSurfaceReady = false;
    /**
     * One reader serves every frame; its hints are set once in onCreate, and it is reset after
     * each attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getIDFromResource(this, "activity_simple_scanner", "layout"));
        SurfaceView preview = (SurfaceView) findViewById(Utils.getIDFromResource(this, "scanner_preview", "id"));
        mHolder = preview.getHolder();
        mHolder.addCallback(this);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With QR_CODE as the only format, zxing tries no other barcode types on each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        mReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Open fails when another app holds the camera or permission is denied; both cases
            // fall through to the null check below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            DLog.e(TAG, "Camera.open: " + e.getMessage());
            mCamera = null;
        }
        // open() gives null when the device has no back camera
        if (mCamera == null) {
            finishWithFail("Camera unavailable");
            return;
        }
        // The callback is set here, so frames are decoded even before the surface is ready.
        mCamera.setPreviewCallback(this);
        if (mSurfaceReady) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing so no frame arrives for a
            // released camera. Nulling mCamera makes surfaceCreated skip startPreview until the
            // next onResume.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            DLog.e(TAG, "startPreview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read from the camera for each frame, so the source always matches
        // the frame's dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21: the first width * height bytes are the luminance plane
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = mReader.decodeWithState(bitmap);
            DLog.e(TAG, "QR: " + result.getText());
            // Clearing the callback here stops later frames from producing a second result while
            // finish is pending.
            camera.setPreviewCallback(null);
            Intent intent = new Intent();
            intent.putExtra("resultOk", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (NotFoundException e) {
            // no QR code in this frame: keep scanning
        } finally {
            // Runs on both success and NotFoundException, so each frame is decoded with no state
            // left from the one before.
            mReader.reset();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED with this message, the same way a missing camera does.
        finishWithFail("Scan cancelled");
    }

    private void finishWithFail(String message) {
        Intent intent = new Intent();
        intent.putExtra("resultFail", message);
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
