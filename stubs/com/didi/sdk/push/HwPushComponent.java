package com.didi.sdk.push;

/** Stand-in (stubs/) for the push SDK: the Huawei channel, a device service: a plain stand-in. */
public class HwPushComponent implements com.didi.sdk.component.protocol.IPushComponent {
}
