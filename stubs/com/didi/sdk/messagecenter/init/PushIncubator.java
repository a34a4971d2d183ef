package com.didi.sdk.messagecenter.init;

/** Stand-in (stubs/) for the push SDK: starts the message center. */
public class PushIncubator implements com.didi.sdk.data.Incubator {
}
