package com.didichuxing.gallery;

/**
 * Stand-in for the gallery library's ID-card camera page (stubs/, see README): a photo from the
 * back camera, without the card mask; see CameraCaptureActivity.
 */
public class CardMaskCameraPreviewActivity extends CameraCaptureActivity {

    @Override
    boolean frontCamera() {
        return false;
    }
}
