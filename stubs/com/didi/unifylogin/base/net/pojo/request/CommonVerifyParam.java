package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/** Stand-in (stubs/, see README) for the login SDK: a multi-factor check (a code, or a face session). */
public class CommonVerifyParam extends BaseParam {

    @SerializedName("verify_session_id")
    public String verifySessionId;
    @SerializedName("verify_type")
    public String verifyType;
    @SerializedName("mfa_scene")
    public int mfaScene;
    public String code;
    @SerializedName("face_session_id")
    public String faceSessionId;

    public CommonVerifyParam(Context context, int scene) {
        super(context, scene);
    }
}
