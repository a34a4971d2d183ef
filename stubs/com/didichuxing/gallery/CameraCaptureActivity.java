package com.didichuxing.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Part of the gallery stand-in (stubs/, see README): the capture behind the mask camera pages.
 * The masks and the camera preview are not rebuilt; the page has the system camera take the
 * photo into a new MediaStore image and returns that image's Uri as the result data (or, when
 * no MediaStore entry could be made, the camera's small picture saved as a file).
 */
abstract class CameraCaptureActivity extends Activity {

    private static final int REQ_CAPTURE = 1;
    private static final String STATE_OUTPUT = "output";

    private Uri mOutput;

    /** Whether the page is for the front (selfie) camera. */
    abstract boolean frontCamera();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mOutput = savedInstanceState.getParcelable(STATE_OUTPUT);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, MediaStorage.generateImageFilename() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mOutput = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (mOutput != null) {
            capture.putExtra(MediaStore.EXTRA_OUTPUT, mOutput);
        }
        if (frontCamera()) {
            capture.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        try {
            startActivityForResult(capture, REQ_CAPTURE);
        } catch (ActivityNotFoundException e) {
            cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_OUTPUT, mOutput);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_CAPTURE) {
            return;
        }
        Uri photo = mOutput;
        if (resultCode == RESULT_OK && photo == null && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            photo = saveSmallPicture((Bitmap) data.getExtras().get("data"));
        }
        if (resultCode != RESULT_OK || photo == null) {
            cancel();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(photo));
        finish();
    }

    private Uri saveSmallPicture(Bitmap bitmap) {
        File file = new File(MediaStorage.generateJpegPath(MediaStorage.generateImageFilename()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    private void cancel() {
        if (mOutput != null) {
            getContentResolver().delete(mOutput, null, null);
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
