package com.didi.thirdpartylogin.base.onekey;

/** Stand-in (stubs/, see README) for the third-party login SDK: hears how getting the phone from the carrier goes. */
public interface OnGetPhoneListener {

    RequestOneKeyScene onGetScene();

    void onGetPhoneFinish();

    void onGetPhoneSuccess(OneKeyPhoneModel model);

    void onGetPhoneFail(String msg);
}
