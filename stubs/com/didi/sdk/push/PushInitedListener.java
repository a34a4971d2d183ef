package com.didi.sdk.push;

/** Stand-in (stubs/) for the push SDK: notes that push is connected. */
public class PushInitedListener implements com.didi.sdk.push.PushConnectionListener {
}
