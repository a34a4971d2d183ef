package com.didichuxing.security.hmverify.slider;

/** Stand-in (stubs/, see README) for the security SDK's slider captcha: hears its result. */
public interface HMSliderVerifyCallback {

    void onData(HMSliderVerifyData data);
}
