package com.didi.sdk.push;

/** Stand-in (stubs/) for the push SDK: told when the push connection comes up. */
public interface PushConnectionListener {
}
