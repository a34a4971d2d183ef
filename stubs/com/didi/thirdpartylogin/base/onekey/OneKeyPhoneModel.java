package com.didi.thirdpartylogin.base.onekey;

/** Stand-in (stubs/, see README) for the third-party login SDK: the phone the carrier gave, and the carrier. */
public class OneKeyPhoneModel {

    private String mPhone;
    private String mVendor;

    public String getmPhone() {
        return mPhone;
    }

    public String getmVendor() {
        return mVendor;
    }
}
