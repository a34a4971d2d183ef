package com.didi.unifylogin.utils;

import android.util.Log;

/** Stand-in (stubs/, see README) for the login SDK's log: debug lines under the tag "OneLogin". */
public final class LoginLog {

    private static final String TAG = "OneLogin";

    private LoginLog() {
    }

    public static void write(String msg) {
        Log.d(TAG, msg);
    }

    public static void write(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void writeWithStackTrace(String tag, String msg) {
        Log.d(TAG, tag + " " + msg, new Throwable());
    }
}
