package com.didi.sdk.push;

/** Stand-in (stubs/, see README) for the push SDK: how starting the push connection went; 0 is success. */
public class PushConnResult {

    private final int retCode;

    public PushConnResult(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }
}
