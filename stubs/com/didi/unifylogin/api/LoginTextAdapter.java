package com.didi.unifylogin.api;

import android.content.Context;

/**
 * Stand-in (stubs/, see README) for the login SDK: the texts and logo of the sign-in screen. The
 * new-user subtitle shows while no phone has signed in on this install yet, the old-user one after.
 */
public abstract class LoginTextAdapter {

    public String getHomeNewSubTitle(Context context) {
        return null;
    }

    public String getHomeOldSubTitle(Context context) {
        return null;
    }

    /** A drawable id; 0 shows the app's icon. */
    public int getHomeLogoResId(Context context) {
        return 0;
    }
}
