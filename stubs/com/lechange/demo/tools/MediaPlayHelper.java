package com.lechange.demo.tools;

import android.content.Context;

/**
 * Stand-in for the Lechange camera SDK's player helper (stubs/, see README): keeps the
 * application context that the player pages use.
 */
public final class MediaPlayHelper {

    private static Context sContext;

    private MediaPlayHelper() {
    }

    public static void initContext(Context context) {
        sContext = context.getApplicationContext();
    }
}
