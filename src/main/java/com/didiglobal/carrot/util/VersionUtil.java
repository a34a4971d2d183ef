/*
 * Builds a user-agent string from the OS version, app package and version name, read through
 * WsgSecInfo, plus the Rabbit and Carrot versions held in static fields.
 */
package com.didiglobal.carrot.util;

import android.content.Context;
import android.text.TextUtils;

import com.didichuxing.security.safecollector.WsgSecInfo;

public class VersionUtil {
    /**
     * Filled by getRabbitVersion on its first call while empty.
     */
    static String rabbitVersion = "";
    static String carrotVersion = "1.0.3";
    static String pkg = "";

    public static String getUserAgent(Context ctx) {
        //Android/{OS_VERSION} {PACKAGE_NAME}/{VERSION} Rabbit/{VERSION} Carrot/{VERSION}
        StringBuilder builder = new StringBuilder();
        // The app version name is fetched from WsgSecInfo on every call, while the package name is
        // cached.
        builder.append("Android").append("/").append(WsgSecInfo.osVersion()).append(" ").append(pkg(ctx)).append("/").append(WsgSecInfo.appVersionName(ctx))
                .append(" ").append("Rabbit").append("/").append(getRabbitVersion()).append(" ")
                .append("Carrot").append("/").append(getCarrotVersion());
        return builder.toString();
    }

    public static String getCarrotVersion() {
        return carrotVersion;
    }

    public static String getRabbitVersion() {
        if (TextUtils.isEmpty(rabbitVersion)) {
            try {
                rabbitVersion = "1.0.0.01-SNAPSHOT";
            } catch (Throwable t) {
                rabbitVersion = "";
            }
        }
        return rabbitVersion;
    }

    private static String pkg(Context ctx) {
        // Once a non-empty package name is stored, later calls skip the WsgSecInfo lookup.
        if (TextUtils.isEmpty(pkg)) {
            pkg = WsgSecInfo.packageName(ctx);
        }
        return pkg;
    }
}
