package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/** Stand-in (stubs/, see README) for the login SDK: ends a session. */
public class SignOffParam extends BaseParam {

    private String ticket;
    @SerializedName("sign_out_reason")
    private String signOutReason;

    public SignOffParam(Context context, int scene) {
        super(context, scene);
    }

    public SignOffParam setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    public SignOffParam setSignOutReason(String signOutReason) {
        this.signOutReason = signOutReason;
        return this;
    }
}
