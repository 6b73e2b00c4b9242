package com.brinotia.mobileframe.scanQRCode.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brinotia.mobileframe.utils.MobileFrameLogUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Camera preview that decodes QR codes from the preview frames and answers RESULT_OK with action
 * "ActionScanCode" and the text in extra "codedContent".
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";
    public static final String ACTION_SCAN_CODE = "ActionScanCode";
    public static final String EXTRA_CODED_CONTENT = "codedContent";

    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private SurfaceView surfaceView;
    private Camera camera;
    private boolean hasResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        multiFormatReader.setHints(hints);

        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasResult) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            MobileFrameLogUtil.w(TAG, "Open camera failed : " + e.getMessage());
            camera = null;
        }
        if (camera == null) {
            // No back camera, or it is in use / not permitted.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        configCamera();
        startPreview();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void configCamera() {
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        camera.setDisplayOrientation(getDisplayOrientation());
    }

    /**
     * Rotation of the back camera's image to match the screen.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * (Re)starts the preview on the holder. Called from onResume and again when the surface is
     * created, since a device shows frames only once the surface exists.
     */
    private void startPreview() {
        if (camera == null || hasResult) {
            return;
        }
        try {
            camera.stopPreview();
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            MobileFrameLogUtil.w(TAG, "Start preview failed : " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (hasResult) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text == null) {
            // Nothing found in this frame: wait for the next one.
            return;
        }
        hasResult = true;
        MobileFrameLogUtil.w(TAG, "Scan result : " + text);
        releaseCamera();
        setResult(RESULT_OK, new Intent(ACTION_SCAN_CODE).putExtra(EXTRA_CODED_CONTENT, text));
        finish();
    }

    /**
     * Decodes the luminance (Y) plane of an NV21 frame; null when no QR code is read.
     */
    private String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = multiFormatReader.decodeWithState(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            // No code, or a checksum or format error in a blurred frame: try the next one.
            return null;
        } finally {
            multiFormatReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A new surface size needs the preview restarted on it.
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
