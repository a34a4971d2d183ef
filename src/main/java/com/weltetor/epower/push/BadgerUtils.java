/*
 * Sets the app icon's badge count through a vendor launcher, each method first checking
 * Build.MANUFACTURER so it does nothing on other phones. Both name the icon to badge by package
 * name and the launcher activity's class name.
 */
package com.weltetor.epower.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;

/**
 * The app-icon badge through the launchers' public calls, each on its vendor's phones only:
 * Huawei/Honor's launcher provider and vivo's launcher broadcast.
 */
public class BadgerUtils {

    public static void setBadgeOfHuaWei(Context context, int count) {
        if (!isManufacturer("huawei", "honor")) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", launcherClassName(context));
        extra.putInt("badgenumber", count);
        // The launcher provider's change_badge call reads package, class and badgenumber from the
        // extras Bundle; the count is passed as given.
        context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge", null, extra);
    }

    public static void setBadgeOfVIVO(Context context, int count) {
        if (!isManufacturer("vivo")) {
            return;
        }
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launcherClassName(context));
        intent.putExtra("notificationNum", count);
        // FLAG_RECEIVER_INCLUDE_BACKGROUND, so the launcher gets it on Android 8 and later.
        intent.addFlags(0x01000000);
        context.sendBroadcast(intent);
    }

    private static boolean isManufacturer(String... names) {
        // String.valueOf turns a null MANUFACTURER into "null", and lowercasing with Locale.ROOT
        // lets "HUAWEI" or "Honor" match the lowercase names.
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (manufacturer.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static String launcherClassName(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        // An app without a launch activity sends an empty class name.
        return component == null ? "" : component.getClassName();
    }
}
