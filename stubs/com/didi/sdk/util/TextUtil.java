package com.didi.sdk.util;

import android.text.TextUtils;

/** Stand-in (stubs/, see README) for the DiDi foundation's text helper. */
public final class TextUtil {

    private TextUtil() {
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
