package com.didi.unifylogin.onekey;

import com.didi.thirdpartylogin.base.onekey.OneKeyPhoneModel;

/** Stand-in (stubs/, see README) for the login SDK: the phone that one-key login got; there is no one-key login here. */
public final class OneKeyLoginHelper {

    private OneKeyLoginHelper() {
    }

    public static OneKeyPhoneModel getOneKeyPhone() {
        return null;
    }
}
