package com.didi.unifylogin.utils;

import android.content.Context;

/** Stand-in (stubs/, see README) for the login SDK: the width a code input gets on a screen of a given width. */
public final class LoginDisplayMetrics {

    private LoginDisplayMetrics() {
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** The screen width (px) less the screen's side margins of 24dp each. */
    public static int getAdaptWidth(Context context, int screenWidth) {
        return screenWidth - Math.round(48 * getDensity(context));
    }
}
