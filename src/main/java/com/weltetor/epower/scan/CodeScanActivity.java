package com.weltetor.epower.scan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.weltetor.epower.databinding.ActivityCodeScanBinding;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The QR scan page. The back camera's preview frames (NV21) are decoded with zxing, one frame at
 * a time on a worker thread; the first code read is handed to ScanUtil and the page closes.
 * Without the camera permission the camera tips show while it is asked for.
 */
public class CodeScanActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final int REQ_CAMERA = 301;

    private ActivityCodeScanBinding mBinding;
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    private final MultiFormatReader mReader = new MultiFormatReader();

    private Camera mCamera;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private SurfaceHolder mHolder;
    private boolean mTorchOn;
    private boolean mPermissionAsked;
    private boolean mDecoding;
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

        // The preview lies behind the title bar, the tips and the buttons of the layout.
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        mBinding.getRoot().addView(preview, 0, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mBinding.qrCodeTitleBarLeftImg.setOnClickListener(v -> finish());
        mBinding.qrCodeIvFlashLight.setOnClickListener(v -> toggleTorch());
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
        releaseCamera();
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
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            mBinding.zxingStatusView.setText("无法打开相机");
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        Camera.Size size = chooseSize(params.getSupportedPreviewSizes());
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mCamera.setParameters(params);
        Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
        if (previewSize != null) {
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;
        }
        // The back camera's sensor lies landscape; a portrait page shows it turned a quarter.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        startPreview();
    }

    /** The supported preview size nearest to 1280x720 pixels in area. */
    private static Camera.Size chooseSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (best == null || Math.abs(s.width * s.height - 1280 * 720) < Math.abs(best.width * best.height - 1280 * 720)) {
                    best = s;
                }
            }
        }
        return best;
    }

    private void startPreview() {
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            mBinding.zxingStatusView.setText("无法打开相机");
        }
    }

    private void releaseCamera() {
        if (mCamera == null) {
            return;
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mTorchOn = false;
    }

    private void toggleTorch() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        mTorchOn = !mTorchOn;
        params.setFlashMode(mTorchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(params);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDecoding || mDelivered || data == null) {
            return;
        }
        mDecoding = true;
        int width = mPreviewWidth;
        int height = mPreviewHeight;
        mDecoder.execute(() -> {
            String text = decode(data, width, height);
            runOnUiThread(() -> {
                mDecoding = false;
                if (text != null && !mDelivered) {
                    mDelivered = true;
                    ScanUtil.deliver(text);
                    finish();
                }
            });
        });
    }

    /** The text of the QR code in an NV21 frame, or null when none is read. */
    private String decode(byte[] frame, int width, int height) {
        if (width <= 0 || height <= 0 || frame.length < width * height) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        mHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
