package com.didi.unifylogin.strategy;

/** Stand-in (stubs/, see README) for the login SDK: the way of the last sign-in; none is kept here, so it hands on. */
public class CacheRecommendStrategy extends AbsRecommendStrategy {

    public CacheRecommendStrategy(LoginWayHelper helper) {
        super(helper);
    }

    @Override
    public void doStrategy() {
        nextStrategy();
    }

    @Override
    public void nextStrategy() {
        new NewUserRecommendStrategy(helper).doStrategy();
    }
}
