/*
 * Keeps a volatile flag, read through connectInited, that turns true on the push client's first
 * connection report. init registers a listener that sets the flag.
 */
package com.didiglobal.carrot.trans;

import com.didi.sdk.push.PushClient;
import com.didi.sdk.push.PushConnResult;
import com.didi.sdk.push.PushConnectionListener;

public class PushListener {
    private static volatile boolean hasInited = false;

    public static void init() {
        try {
            PushConnectionListener listener = new PushConnectionListener() {
                @Override
                public void onConnection(PushConnResult result) {
                    hasInited = true;
                    // Unregistering inside the callback makes it fire once, and the flag then
                    // stays true.
                    PushClient.getClient().unregisterConnectionListener(this);
                }
            };
            PushClient.getClient().registerConnectionListener(listener);
        } catch (Throwable e) {
        }
    }

    public static boolean connectInited() {
        return hasInited;
    }
}
