package com.didi.sdk.component.protocol;

/** Stand-in (stubs/) for the push SDK: the app's settings for vendor channels. */
public interface IThirdPushExtendConfigService {
}
