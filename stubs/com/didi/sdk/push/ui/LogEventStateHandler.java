package com.didi.sdk.push.ui;

import android.util.Log;

import com.didi.sdk.push.log.LogEventListener;

import java.util.Map;

/** Stand-in (stubs/, see README) for the push SDK: writes its log events to Logcat. */
public class LogEventStateHandler implements LogEventListener {

    @Override
    public void onLogEvent(String event, Map<String, String> params) {
        Log.d("PushLog", event + " " + params);
    }
}
