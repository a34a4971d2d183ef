package com.didi.unifylogin.base.net.pojo.response;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in (stubs/, see README) for the login SDK: a sign-in's answer, the account and its
 * ticket, or (errno LoginNet.RISK) the checks to pass first.
 */
public class SignInResponse extends BaseResponse {

    public String uid;
    public String ticket;
    @SerializedName("new_user")
    public boolean newUser;
    @SerializedName("verify_info")
    public GetVerifyInfoResponse verifyInfo;
    @SerializedName("customer_service_phone")
    public String customerServicePhone;
}
