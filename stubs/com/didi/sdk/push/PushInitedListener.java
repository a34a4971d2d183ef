package com.didi.sdk.push;

import android.util.Log;

/** Stand-in (stubs/, see README) for the push SDK: notes in the log that push is connected. */
public class PushInitedListener implements PushConnectionListener {

    @Override
    public void onConnection(PushConnResult result) {
        Log.i("PushClient", "push connected, code " + result.getRetCode());
    }
}
