package com.didi.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Stand-in (stubs/): one random id per install, kept in the app's preferences. */
public final class SUUIDHelper {
    private SUUIDHelper() {
    }

    public static synchronized String getDiDiSUUID() {
        if (SystemUtil.sContext == null) {
            return "";
        }
        SharedPreferences sp = SystemUtil.sContext.getSharedPreferences("didi_suuid", Context.MODE_PRIVATE);
        String suuid = sp.getString("suuid", null);
        if (suuid == null) {
            suuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("suuid", suuid).apply();
        }
        return suuid;
    }
}
