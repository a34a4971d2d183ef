package com.didi.sdk.security;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the DiDi foundation's security helper (stubs/, see README). Its native core is not
 * here, so init has nothing to start; it logs that it ran.
 */
public final class SecurityUtil {

    private SecurityUtil() {
    }

    public static void init(Context context) {
        Log.d("SecurityUtil", "init " + (context == null ? "without context" : context.getPackageName()));
    }
}
