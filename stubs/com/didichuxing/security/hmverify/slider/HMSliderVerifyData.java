package com.didichuxing.security.hmverify.slider;

/** Stand-in (stubs/, see README) for the security SDK's slider captcha: a result (0 passed, with its ticket). */
public class HMSliderVerifyData {

    public int code;
    public String message;
    public String ticket;
    public String randstr;
}
