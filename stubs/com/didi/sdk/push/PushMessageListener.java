package com.didi.sdk.push;

/** Stand-in (stubs/, see README) for the push SDK: told of each message received. */
public interface PushMessageListener {

    void onMessage(PushMessage message);
}
