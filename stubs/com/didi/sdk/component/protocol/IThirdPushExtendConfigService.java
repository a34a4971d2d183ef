package com.didi.sdk.component.protocol;

/** Stand-in (stubs/, see README) for the push SDK: the app's settings for the vendor channels. */
public interface IThirdPushExtendConfigService {

    /** Whether the app uses the vendor channel of that name ("hw", "mi", "vivo", "oppo"). */
    boolean isChannelEnabled(String channel);
}
