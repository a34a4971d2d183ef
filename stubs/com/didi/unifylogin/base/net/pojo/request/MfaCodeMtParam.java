package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/** Stand-in (stubs/, see README) for the login SDK: asks for a multi-factor code to the account's phone. */
public class MfaCodeMtParam extends BaseSensitiveParam {

    @SerializedName("code_type")
    public int codeType;
    @SerializedName("verify_session_id")
    public String verifySessionId;
    @SerializedName("mfa_scene")
    public int mfaScene;
    @SerializedName("cell_encrypted")
    public String cellEncrypted;
    public String cell;

    public MfaCodeMtParam(Context context, int scene) {
        super(context, scene);
    }
}
