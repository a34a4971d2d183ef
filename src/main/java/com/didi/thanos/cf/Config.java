package com.didi.thanos.cf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Developer switches of the router, kept in the "thanos_config" preferences: local-host mode
 * (Thanos pages are loaded from a development server at "local_host", host:port) and H5 mode
 * (pages open as H5 pages, never as Thanos pages). Both are off until a developer sets them.
 */
public class Config {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("thanos_config", Context.MODE_PRIVATE);
    }

    public static boolean isLocalHostMode(Context context) {
        return !TextUtils.isEmpty(getLocalHost(context));
    }

    public static String getLocalHost(Context context) {
        return prefs(context).getString("local_host", "");
    }

    public static boolean isH5Mode(Context context) {
        return prefs(context).getBoolean("h5_mode", false);
    }
}
