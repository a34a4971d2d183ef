package com.didi.sdk.component.protocol;

import com.didi.sdk.push.PushMessageListener;

/** Stand-in (stubs/, see README) for the push SDK: hands received messages on to the listeners. */
public interface IPushDispatcher {

    void addListener(PushMessageListener listener);

    void removeListener(PushMessageListener listener);

    /** Reads one message (its JSON payload) received on the channel and tells the listeners. */
    void dispatch(String channel, String payload);
}
