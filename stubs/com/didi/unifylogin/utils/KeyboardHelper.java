package com.didi.unifylogin.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Stand-in (stubs/, see README) for the login SDK: hides the keyboard. */
public final class KeyboardHelper {

    private KeyboardHelper() {
    }

    public static void hideInputMethod(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
