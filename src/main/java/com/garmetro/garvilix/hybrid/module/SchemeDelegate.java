package com.garmetro.garvilix.hybrid.module;

import android.content.Intent;
import android.os.Parcelable;

/**
 * Passed to a hybrid page by whoever opened it (extra "delopyerofresult"); told when the page
 * closes with its result.
 */
public interface SchemeDelegate extends Parcelable {
    void onResultOK(Intent data);
}
