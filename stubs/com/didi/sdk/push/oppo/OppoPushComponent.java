package com.didi.sdk.push.oppo;

import android.util.Log;

import com.didi.sdk.push.VendorPushComponent;

/**
 * Stand-in (stubs/, see README) for the push SDK: the OPPO channel, a device service: a plain
 * stand-in. OPPO's service asks the user for the notification permission itself; here the request
 * is only logged.
 */
public class OppoPushComponent extends VendorPushComponent {

    public OppoPushComponent() {
        super("oppo", "oppo", "oneplus", "realme");
    }

    public void requestNotificationPermission() {
        Log.i("PushClient", "OPPO push: notification permission requested");
    }
}
