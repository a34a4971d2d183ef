package com.didi.unifylogin.base.net.pojo.response;

/** Stand-in (stubs/, see README) for the login SDK: a sent code (0: by SMS). */
public class CodeMtResponse extends BaseResponse {

    public int code_type;
    public String prompt;
    public boolean voiceSupport;
}
