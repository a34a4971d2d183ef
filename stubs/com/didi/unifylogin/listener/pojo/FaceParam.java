package com.didi.unifylogin.listener.pojo;

/** Stand-in (stubs/, see README) for the login SDK: a face check's session. */
public class FaceParam {

    public String sessionId;
    public String accessToken;
    public int bizCode;
}
