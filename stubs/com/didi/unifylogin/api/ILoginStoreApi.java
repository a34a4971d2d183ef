package com.didi.unifylogin.api;

/** Stand-in (stubs/, see README) for the login SDK: the signed-in user's data. */
public interface ILoginStoreApi {

    boolean isLoginNow();

    /** True when the current sign-in was the first one of that phone on this install. */
    boolean isNewUser();

    String getUid();

    String getPhone();

    String getToken();
}
