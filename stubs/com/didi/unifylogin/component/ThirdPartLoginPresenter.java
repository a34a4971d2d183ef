package com.didi.unifylogin.component;

import com.didi.thirdpartylogin.base.AbsThirdPartyLoginBase;
import com.didi.unifylogin.utils.LoginLog;

/** Stand-in (stubs/, see README) for the login SDK: signs in through a third-party provider; the app has none. */
public class ThirdPartLoginPresenter {

    public void getThirdPartyToken(AbsThirdPartyLoginBase login, boolean fromOneKey) {
        LoginLog.write("ThirdPartLoginPresenter", "no third-party login in this build: " + login.getChannel());
    }
}
