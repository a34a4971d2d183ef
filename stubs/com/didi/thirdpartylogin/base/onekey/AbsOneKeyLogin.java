package com.didi.thirdpartylogin.base.onekey;

import com.didi.thirdpartylogin.base.AbsThirdPartyLoginBase;

/** Stand-in (stubs/, see README) for the third-party login SDK: the carrier's one-key login. */
public abstract class AbsOneKeyLogin extends AbsThirdPartyLoginBase {

    public abstract boolean isSupport();

    /** Whether the carrier has given the phone number already. */
    public abstract boolean isPreGetPhone();

    public abstract boolean isGettingPhone();

    public abstract void registerGetPhoneListener(OnGetPhoneListener listener);

    @Override
    public boolean isOneKeyLogin() {
        return true;
    }
}
