package com.didichuxing.upgrade.util;

import android.util.Log;

/** Stand-in (stubs/, see README) for the upgrade SDK's log: Logcat. */
public final class UpLogger {

    private UpLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
