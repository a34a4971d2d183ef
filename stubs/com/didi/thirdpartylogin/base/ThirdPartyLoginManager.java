package com.didi.thirdpartylogin.base;

import com.didi.thirdpartylogin.base.onekey.AbsOneKeyLogin;

import java.util.Collections;
import java.util.List;

/** Stand-in (stubs/, see README) for the third-party login SDK: its providers; the app registers none. */
public final class ThirdPartyLoginManager {

    private ThirdPartyLoginManager() {
    }

    public static AbsOneKeyLogin getAbsOneKeyLogin() {
        return null;
    }

    public static List<AbsThirdPartyLoginBase> getThirdPartyLogins() {
        return Collections.emptyList();
    }
}
