package com.didi.sdk.messagecenter.dispatcher;

/** Stand-in (stubs/) for the push SDK: the message-center dispatcher. */
public class PushDispatcherImpl implements com.didi.sdk.component.protocol.IPushDispatcher {
}
