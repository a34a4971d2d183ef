package com.didi.unifylogin.strategy;

import com.didi.thirdpartylogin.base.ThirdPartyLoginManager;
import com.didi.thirdpartylogin.base.onekey.AbsOneKeyLogin;

/** Stand-in (stubs/, see README) for the login SDK: the last link, one-key when it has the phone, else the phone input. */
public class NewUserRecommendStrategy extends AbsRecommendStrategy {

    public NewUserRecommendStrategy(LoginWayHelper helper) {
        super(helper);
    }

    @Override
    public void doStrategy() {
        AbsOneKeyLogin oneKey = ThirdPartyLoginManager.getAbsOneKeyLogin();
        callBack(oneKey != null && oneKey.isSupport() && oneKey.isPreGetPhone() ? 2 : 1);
    }

    @Override
    public void nextStrategy() {
    }
}
