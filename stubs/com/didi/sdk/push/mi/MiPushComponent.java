package com.didi.sdk.push.mi;

import com.didi.sdk.push.VendorPushComponent;

/** Stand-in (stubs/, see README) for the push SDK: the Xiaomi channel, a device service: a plain stand-in. */
public class MiPushComponent extends VendorPushComponent {

    public MiPushComponent() {
        super("mi", "xiaomi", "redmi");
    }
}
