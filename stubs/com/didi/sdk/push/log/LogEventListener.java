package com.didi.sdk.push.log;

/** Stand-in (stubs/) for the push SDK: told of the push SDK's log events. */
public interface LogEventListener {
}
