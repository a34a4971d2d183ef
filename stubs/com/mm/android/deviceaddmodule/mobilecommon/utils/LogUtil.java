package com.mm.android.deviceaddmodule.mobilecommon.utils;

import android.util.Log;

/**
 * Stand-in for the Lechange SDK's log helper (stubs/, see README): debug lines to logcat.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void debugLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
