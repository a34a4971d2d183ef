package com.didichuxing.security.safecollector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.didioil.biz_core.utils.UIUtils;

/**
 * Stand-in for the security SDK's device-info collector (stubs/, see README): the values come
 * from the platform (PackageManager, Build). Until init runs, the app from UIUtils is used.
 */
public final class WsgSecInfo {

    private static Context sContext;

    private WsgSecInfo() {
    }

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    public static String packageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /** The device's id (the platform's ANDROID_ID); "" when there is none. */
    public static String customId(Context context) {
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The app's versionName from its manifest; "" when it can't be read. */
    public static String appVersionName() {
        Context context = context();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String osVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String osType() {
        return "android";
    }

    public static String brand() {
        return Build.BRAND;
    }

    public static String model() {
        return Build.MODEL;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static Context context() {
        return sContext != null ? sContext : UIUtils.getApp();
    }
}
