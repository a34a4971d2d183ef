package com.didi.sdk.push.vivo;

import com.didi.sdk.push.VendorPushComponent;

/** Stand-in (stubs/, see README) for the push SDK: the vivo channel, a device service: a plain stand-in. */
public class VivoPushComponent extends VendorPushComponent {

    public VivoPushComponent() {
        super("vivo", "vivo");
    }
}
