package com.didi.unifylogin.api;

import android.content.Context;

/**
 * Stand-in (stubs/, see README) for the login SDK: the texts and logo of the sign-in screen. The
 * new-user subtitle shows while no phone is remembered on this install, the old-user one after.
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

    /** A title and subtitle for a campaign for new users; none by default. */
    public String getHomeNewUserTitle(Context context) {
        return null;
    }

    public String getHomeNewUserSubTitle(Context context) {
        return null;
    }
}
