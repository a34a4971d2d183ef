/*
 * Holds an unused static string list; checkSecByXiaomi returns null for every context.
 */
package com.didi.security.utils;

import android.content.Context;

import java.util.ArrayList;

public class ChinaAppUtils {
    private final static ArrayList<String> mXiaomiSecDataInfo = new ArrayList<String>();

    public static String checkSecByXiaomi(Context ctx) {
        return null;
    }



}
