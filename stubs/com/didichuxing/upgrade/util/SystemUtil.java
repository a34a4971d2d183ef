package com.didichuxing.upgrade.util;

import android.content.res.Resources;

/** Stand-in (stubs/, see README) for the upgrade SDK's device helper. */
public final class SystemUtil {

    private SystemUtil() {
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
