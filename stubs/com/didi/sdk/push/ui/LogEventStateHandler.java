package com.didi.sdk.push.ui;

/** Stand-in (stubs/) for the push SDK: handles push log events. */
public class LogEventStateHandler implements com.didi.sdk.push.log.LogEventListener {
}
