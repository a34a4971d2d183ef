package com.didi.unifylogin.strategy;

import android.app.Activity;

/**
 * Stand-in (stubs/, see README) for the login SDK: where the recommend strategies tell their
 * choice of the first login screen: 1 the phone input, 2 one-key, 3 half-screen one-key, 4 the
 * same with a campaign picture.
 */
public class LoginWayHelper {

    public interface Callback {
        void onWay(int way);
    }

    private final Activity activity;
    private final Callback callback;

    public LoginWayHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    void recommend(int way) {
        callback.onWay(way);
    }
}
