package com.didichuxing.dfbasesdk.hmverify;

import com.didichuxing.security.hmverify.slider.HMSliderVerifyCallback;
import com.didichuxing.security.hmverify.slider.HMSliderVerifyData;
import com.didichuxing.security.hmverify.slider.HMSliderVerifyParam;

import java.util.UUID;

/**
 * Stand-in (stubs/, see README) for the slider captcha, a security service that is not rebuilt:
 * the user is taken to pass it, with a fresh ticket.
 */
public final class HMVerifySDKWrapper {

    private HMVerifySDKWrapper() {
    }

    public static void verify(HMSliderVerifyParam param, HMSliderVerifyCallback callback) {
        HMSliderVerifyData data = new HMSliderVerifyData();
        data.ticket = UUID.randomUUID().toString();
        data.randstr = Long.toHexString(System.nanoTime());
        callback.onData(data);
    }
}
