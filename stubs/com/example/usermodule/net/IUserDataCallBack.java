package com.example.usermodule.net;

/**
 * Stand-in for the Lechange user module's answer callback (stubs/, see README).
 */
public interface IUserDataCallBack {
    void onCallBackOpenId(String value);

    void onError(Throwable error);
}
