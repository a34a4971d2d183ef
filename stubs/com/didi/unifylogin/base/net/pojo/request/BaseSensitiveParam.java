package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

/** Stand-in (stubs/, see README) for the login SDK: a request that may carry the phone encrypted. */
public class BaseSensitiveParam extends BaseParam {

    public BaseSensitiveParam(Context context, int scene) {
        super(context, scene);
    }
}
