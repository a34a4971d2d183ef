/*
 * Static network helpers. They check connectivity through the system ConnectivityManager, build a
 * display label from the NETWORK_* type code returned by getNetworkType, and trim double quotes
 * around an SSID string.
 */
package com.didi.one.netdiagnosis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.regex.Pattern;

class Utils {


    /**
     * calculateNetworkId reads these codes. 2G, 3G and 4G get their own suffix, while
     * NETWORK_MOBILE falls into the cellular branch with no suffix.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_MOBILE = 5;

    private static final Pattern VERSION_NAME_PATTERN = Pattern.compile("(\\d+\\.\\d+\\.\\d+)\\-*.*");

    public static String[] getNetworkAndOperator(Context context) {
        return new String[2];
    }

    public static String getWifiSsid(Context context) {
        return "unknown-ssid";
    }

    public static String getMobileOperator(Context context) {
        return "-1";
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A missing
     * service, no active network or any thrown exception gives false.
     */
    static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connectivity) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (null != info && info.isConnected()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            // ignore
        }
        return false;
    }

    static String calculateNetworkId(Context context) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            int networkType = getNetworkType(context);
            switch (networkType) {
                case NETWORK_NONE:
                    stringBuilder.append("未知");
                    break;
                case NETWORK_WIFI:
                    stringBuilder.append("WIFI");
                    break;
                // Every code except none and Wi-Fi starts with the cellular label, and the inner
                // switch then appends the generation. For example, NETWORK_3G gives the cellular
                // label followed by "3G", and unlisted codes get no suffix.
                default:
                    stringBuilder.append("蜂窝");
                    switch (networkType) {
                        case NETWORK_2G:
                            stringBuilder.append("2G");
                            break;

                        case NETWORK_3G:
                            stringBuilder.append("3G");
                            break;

                        case NETWORK_4G:
                            stringBuilder.append("4G");
                            break;
                    }
                    break;
            }
            return stringBuilder.toString();
        } catch (Exception ex) {
            // Any failure while building the label returns an empty string instead of propagating.
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Removes at most one leading and one trailing double quote, each checked on the original
     * string, so "\"Home\"" becomes "Home". Null or empty input is returned unchanged.
     */
    static String fixSsid(String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            StringBuilder stringBuilder = new StringBuilder(ssid);
            if (ssid.startsWith("\"")) {
                stringBuilder.deleteCharAt(0);
            }
            if (ssid.endsWith("\"")) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            ssid = stringBuilder.toString();
        }
        return ssid;
    }

    public static int getNetworkType(Context context) {
        return NETWORK_NONE;
    }
}
