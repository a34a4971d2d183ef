package com.didi.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Stand-in for the DiDi foundation's device info (stubs/, see README). The device id is the
 * platform's ANDROID_ID (the IMEI needs a privileged permission); the channel comes from the
 * manifest's meta-data "channel", empty when there is none.
 */
public final class SystemUtil {
    static Context sContext;

    private SystemUtil() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getIMEI() {
        if (sContext == null) {
            return "";
        }
        String id = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getChannelId() {
        if (sContext == null) {
            return "";
        }
        try {
            ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? "" : meta.getString("channel", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
