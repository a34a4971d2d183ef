package com.mm.android.deviceaddmodule.mobilecommon.utils;

import android.app.Activity;

/**
 * Stand-in for the Lechange SDK's UI helper (stubs/, see README).
 */
public final class UIUtils {

    private UIUtils() {
    }

    /** The system status bar's height in pixels, 0 when the system has none. */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
