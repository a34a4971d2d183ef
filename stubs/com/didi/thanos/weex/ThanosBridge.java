package com.didi.thanos.weex;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Thanos (Weex) engine's router (stubs/, see README): the engine is not rebuilt,
 * so no Thanos page opens. routeToThanosPageWithUrl answers false, which sends callers to the H5
 * page for the URL.
 */
public final class ThanosBridge {

    private static final String TAG = "ThanosBridge";

    private ThanosBridge() {
    }

    /** Opens the Thanos bundle at url (defUrl if it fails); without the engine it only logs. */
    public static void routeToThanosPageWithDefUrl(Context context, String url, String defUrl) {
        Log.w(TAG, "no Thanos engine in this build; not opened: " + url);
    }

    /** Whether a Thanos page was opened for url: never, without the engine. */
    public static boolean routeToThanosPageWithUrl(Context context, String url, Object options) {
        return false;
    }
}
