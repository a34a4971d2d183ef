package com.didi.unifylogin.base.utils;

import android.content.Context;

/** Stand-in (stubs/, see README) for the login SDK: screen units. */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
