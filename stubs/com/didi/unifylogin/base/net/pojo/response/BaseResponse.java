package com.didi.unifylogin.base.net.pojo.response;

import java.io.Serializable;

/** Stand-in (stubs/, see README) for the login SDK: every answer's error number (0: fine) and message. */
public class BaseResponse implements Serializable {

    public int errno;
    public String error;
}
