package com.didi.unifylogin.strategy;

import android.app.Activity;

import com.didi.unifylogin.utils.LoginLog;

/** Stand-in (stubs/, see README) for the login SDK: one link of the chain that picks the first login screen. */
public abstract class AbsRecommendStrategy {

    protected final LoginWayHelper helper;
    protected final Activity activity;

    public AbsRecommendStrategy(LoginWayHelper helper) {
        this.helper = helper;
        this.activity = helper.getActivity();
    }

    public abstract void doStrategy();

    /** Hands on to the next link. */
    public abstract void nextStrategy();

    protected void callBack(int way) {
        LoginLog.write(getClass().getSimpleName(), "recommends way " + way);
        helper.recommend(way);
    }
}
