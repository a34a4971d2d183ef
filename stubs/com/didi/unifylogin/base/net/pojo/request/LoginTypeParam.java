package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

/** Stand-in (stubs/, see README) for the login SDK: asks which login ways the service offers. */
public class LoginTypeParam extends BaseParam {

    public LoginTypeParam(Context context) {
        super(context, 0);
    }
}
