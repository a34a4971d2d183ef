package com.didi.sdk.push.vivo;

/** Stand-in (stubs/) for the push SDK: the vivo channel, a device service: a plain stand-in. */
public class VivoPushComponent implements com.didi.sdk.component.protocol.IPushComponent {
}
