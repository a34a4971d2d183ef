package com.didi.sdk.push;

/** Stand-in (stubs/, see README) for the push SDK: told when the push connection comes up. */
public interface PushConnectionListener {

    void onConnection(PushConnResult result);
}
