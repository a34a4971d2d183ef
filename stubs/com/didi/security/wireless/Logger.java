package com.didi.security.wireless;

import android.util.Log;

/** Stand-in (stubs/, see README) for the security SDK's logger: writes to Logcat. */
public final class Logger {

    private Logger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
