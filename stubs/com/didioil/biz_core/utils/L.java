package com.didioil.biz_core.utils;

import android.util.Log;

/** Stand-in (stubs/): the business-core library's debug log. */
public final class L {
    private L() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
