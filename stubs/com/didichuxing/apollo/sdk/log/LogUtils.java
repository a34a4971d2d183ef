package com.didichuxing.apollo.sdk.log;

import android.util.Log;

/** Stand-in (stubs/): the Apollo SDK's logger, written to Logcat under the tag "Apollo". */
public final class LogUtils {
    private LogUtils() {
    }

    public static void e(String msg) {
        Log.e("Apollo", msg);
    }
}
