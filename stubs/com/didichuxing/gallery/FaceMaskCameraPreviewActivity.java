package com.didichuxing.gallery;

/**
 * Stand-in for the gallery library's face camera page (stubs/, see README): a photo from the
 * front camera, without the face outline; see CameraCaptureActivity.
 */
public class FaceMaskCameraPreviewActivity extends CameraCaptureActivity {

    @Override
    boolean frontCamera() {
        return true;
    }
}
