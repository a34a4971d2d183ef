package com.didi.sdk.push;

/** Stand-in (stubs/, see README) for the push SDK: the Huawei channel, a device service: a plain stand-in. */
public class HwPushComponent extends VendorPushComponent {

    public HwPushComponent() {
        super("hw", "huawei", "honor");
    }
}
