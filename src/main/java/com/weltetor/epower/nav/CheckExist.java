/*
 * Finds which of the three map apps named in NavConstants are installed by asking PackageManager
 * about each package; Entrance uses the result to choose which navigation rows to show.
 */
package com.weltetor.epower.nav;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckExist {
    public static boolean isAvailable(Context context, String pkgName) {
        // A null or empty name returns false without any PackageManager lookup.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static List<String> isAvailableList(Context context) {
        // The result order is fixed as Baidu, Gaode, Tencent, and the list is empty when none of
        // them is installed.
        List<String> navList = new ArrayList<>();
        if (isAvailable(context, NavConstants.BAIDU_PACKAGENAME)) {
            navList.add(NavConstants.BAIDU_PACKAGENAME);
        }
        if (isAvailable(context, NavConstants.GAODE_PACKAGENAME)) {
            navList.add(NavConstants.GAODE_PACKAGENAME);
        }
        if (isAvailable(context, NavConstants.TENCENT_PACKAGENAME)) {
            navList.add(NavConstants.TENCENT_PACKAGENAME);
        }
        return navList;
    }
}
