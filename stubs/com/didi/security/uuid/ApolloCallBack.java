package com.didi.security.uuid;

/** Stand-in (stubs/, see README) for the security SDK's remote switches of the device token. */
public interface ApolloCallBack {
    boolean isDeviceTokenUploadOn();

    boolean isOn();
}
