package com.didichuxing.security.hmverify.slider;

/** Stand-in (stubs/, see README) for the security SDK's slider captcha: what a check is for. */
public class HMSliderVerifyParam {

    public String sceneId;
    public String sid;
    public String bizAppId;
    public String lang;
}
