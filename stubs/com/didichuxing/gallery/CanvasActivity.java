package com.didichuxing.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the gallery library's picture editor (stubs/, see README): the editor is not
 * rebuilt, so the picture given as the intent data comes back unedited as the result data.
 */
public class CanvasActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
