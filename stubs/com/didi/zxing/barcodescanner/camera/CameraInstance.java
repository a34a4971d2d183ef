package com.didi.zxing.barcodescanner.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Stand-in (stubs/, see README) for the scan library's back camera, a device: what the camera
 * sees is the image file named by the system property "epower.camera" (the start command's
 * `camera` step), read again for each frame; with no such image it sees black. Each frame asked
 * for comes on the main thread as a camera hands preview frames over: NV21 (the luminance, then
 * the chroma at grey), at the image's size. The torch is kept as a flag.
 */
public final class CameraInstance {

    public interface PreviewCallback {
        void onPreview(byte[] data, int width, int height);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mOpen;
    private boolean mTorch;

    public void open() {
        mOpen = true;
    }

    /** The next frame, handed to the callback unless the camera is closed by then. */
    public void requestPreview(PreviewCallback callback) {
        mHandler.post(() -> {
            if (!mOpen) {
                return;
            }
            Bitmap seen = null;
            try (InputStream in = new FileInputStream(System.getProperty("epower.camera", ""))) {
                seen = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // nothing in view
            }
            int width = seen == null ? 640 : seen.getWidth();
            int height = seen == null ? 480 : seen.getHeight();
            int[] pixels = new int[width * height];
            if (seen != null) {
                seen.getPixels(pixels, 0, width, 0, 0, width, height);
            }
            byte[] frame = new byte[width * height * 3 / 2];
            Arrays.fill(frame, width * height, frame.length, (byte) 128);
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                frame[i] = (byte) ((((p >> 16) & 0xFF) + 2 * ((p >> 8) & 0xFF) + (p & 0xFF)) / 4);
            }
            callback.onPreview(frame, width, height);
        });
    }

    public void setTorch(boolean on) {
        mTorch = on;
    }

    public boolean isTorchOn() {
        return mTorch;
    }

    public void close() {
        mOpen = false;
        mTorch = false;
    }
}
