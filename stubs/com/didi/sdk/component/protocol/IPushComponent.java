package com.didi.sdk.component.protocol;

import android.content.Context;

/**
 * Stand-in (stubs/, see README) for the push SDK: one vendor push channel. Once registered it
 * hands its token to PushClient.onVendorToken and the messages it receives to
 * PushClient.onVendorMessage.
 */
public interface IPushComponent {

    /** The channel's name: "hw", "mi", "vivo" or "oppo". */
    String getChannel();

    /** Whether this device has the vendor's push service. */
    boolean isSupport(Context context);

    void register(Context context);
}
