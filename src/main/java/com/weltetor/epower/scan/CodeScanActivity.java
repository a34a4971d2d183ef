/*
 * Runs a QR scan on the library's back camera and reports the first code read through ScanUtil.
 * onResume opens the camera once the camera permission is held, or shows the tips and asks for it
 * a single time; the permission result opens it too. Each preview frame is decoded on one worker
 * thread and the answer returns to the UI thread. There it either ends the page with the text or
 * asks the same camera for one more frame, so one frame is in flight at a time. onPause closes the
 * camera, and onDestroy stops the worker and reports null if no text was reported.
 */
package com.weltetor.epower.scan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.didi.zxing.barcodescanner.camera.CameraInstance;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.weltetor.epower.databinding.ActivityCodeScanBinding;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The QR scan page. The scan library's back camera hands preview frames (NV21) one at a time;
 * each is decoded with zxing on a worker thread, then the next is asked for. The first code read
 * is handed to ScanUtil and the page closes. Without the camera permission the camera tips show
 * while it is asked for.
 */
public class CodeScanActivity extends AppCompatActivity implements CameraInstance.PreviewCallback {

    private static final int REQ_CAMERA = 301;

    private ActivityCodeScanBinding mBinding;
    /**
     * A single thread, so frames decode one at a time and mReader, which keeps state between
     * calls, is never used by two threads at once.
     */
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    private final MultiFormatReader mReader = new MultiFormatReader();

    /**
     * Null while paused; onPreview compares it with the camera that gave a frame, to drop results
     * from a camera since closed.
     */
    private CameraInstance mCamera;
    /**
     * Set before the first request, so a resume after a refusal shows the tips again without
     * asking again.
     */
    private boolean mPermissionAsked;
    /**
     * Keeps ScanUtil.deliver to a single call: with the text in onPreview, or with null in
     * onDestroy.
     */
    private boolean mDelivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityCodeScanBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);

        mBinding.qrCodeTitleBarLeftImg.setOnClickListener(v -> finish());
        mBinding.qrCodeIvFlashLight.setOnClickListener(v -> {
            if (mCamera != null) {
                mCamera.setTorch(!mCamera.isTorchOn());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mBinding.layoutPermissionTips.getRoot().setVisibility(View.GONE);
            openCamera();
        } else {
            mBinding.layoutPermissionTips.getRoot().setVisibility(View.VISIBLE);
            if (!mPermissionAsked) {
                mPermissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_CAMERA) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mBinding.layoutPermissionTips.getRoot().setVisibility(View.GONE);
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.close();
            // Clearing the field lets the next openCamera make a new camera, and makes frames
            // still decoding fail the identity check in onPreview.
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDecoder.shutdownNow();
        if (!mDelivered) {
            mDelivered = true;
            ScanUtil.deliver(null);
        }
    }

    private void openCamera() {
        // Both onResume and the permission result call this; the guard keeps a second camera from
        // opening.
        if (mCamera != null) {
            return;
        }
        mCamera = new CameraInstance();
        mCamera.open();
        mCamera.requestPreview(this);
    }

    @Override
    public void onPreview(byte[] data, int width, int height) {
        CameraInstance camera = mCamera;
        mDecoder.execute(() -> {
            String text = decode(data, width, height);
            runOnUiThread(() -> {
                // A result already delivered, including the null from onDestroy, or a camera
                // replaced or closed since the frame, ends this frame's chain without another
                // request.
                if (mDelivered || camera != mCamera) {
                    return;
                }
                if (text != null) {
                    mDelivered = true;
                    ScanUtil.deliver(text);
                    finish();
                } else {
                    camera.requestPreview(this);
                }
            });
        });
    }

    /** The text of the QR code in an NV21 frame, or null when none is read. */
    private String decode(byte[] frame, int width, int height) {
        // NV21 starts with width × height luminance bytes, the plane this source reads; the crop
        // is the whole frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset after every frame, read or not, so no decoding state carries into the next
            // one.
            mReader.reset();
        }
    }
}
