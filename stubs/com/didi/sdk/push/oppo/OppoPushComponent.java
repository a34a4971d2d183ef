package com.didi.sdk.push.oppo;

/** Stand-in (stubs/) for the push SDK: the OPPO channel, a device service: a plain stand-in. */
public class OppoPushComponent implements com.didi.sdk.component.protocol.IPushComponent {
}
