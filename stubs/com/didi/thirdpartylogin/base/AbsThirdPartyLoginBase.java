package com.didi.thirdpartylogin.base;

/** Stand-in (stubs/, see README) for the third-party login SDK: one provider (a channel such as "wechat"). */
public abstract class AbsThirdPartyLoginBase {

    public abstract String getChannel();

    public boolean isOneKeyLogin() {
        return false;
    }
}
