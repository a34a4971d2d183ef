package com.didi.sdk.push.mi;

/** Stand-in (stubs/) for the push SDK: the Xiaomi channel, a device service: a plain stand-in. */
public class MiPushComponent implements com.didi.sdk.component.protocol.IPushComponent {
}
