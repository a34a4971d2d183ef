package com.didi.unifylogin.base.net.pojo.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Stand-in (stubs/, see README) for the login SDK: the login ways on offer and when they were read. */
public class LoginTypeResponse extends BaseResponse {

    @SerializedName("login_type")
    private List<String> loginTypeList;
    private String time;

    public List<String> getLoginTypeList() {
        return loginTypeList;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }
}
