package com.didi.sdk.push.log;

import java.util.Map;

/** Stand-in (stubs/, see README) for the push SDK: told of the push SDK's log events. */
public interface LogEventListener {

    void onLogEvent(String event, Map<String, String> params);
}
