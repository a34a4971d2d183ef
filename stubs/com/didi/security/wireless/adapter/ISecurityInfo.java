package com.didi.security.wireless.adapter;

/** Stand-in (stubs/, see README) for the security SDK: what it asks the app about the signed-in user. */
public interface ISecurityInfo {

    String getPhone();

    String getUid();

    String getTicket();

    /** Called once the SDK has started; ret 0 means it started. */
    void onInit(int ret);
}
