package com.didi.sdk.component.protocol;

/** Stand-in (stubs/) for the push SDK: hands received messages on. */
public interface IPushDispatcher {
}
