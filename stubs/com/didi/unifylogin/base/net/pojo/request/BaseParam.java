package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

import com.didi.unifylogin.base.api.BaseListenerContainer;

import java.io.Serializable;

/** Stand-in (stubs/, see README) for the login SDK: what every sign-in request carries. */
public class BaseParam implements Serializable {

    public int scene;
    public int role;
    public int appid;
    public String lang;

    public BaseParam(Context context, int scene) {
        this.scene = scene;
        this.appid = BaseListenerContainer.getNetParamListener().getAppId();
        this.lang = BaseListenerContainer.getNetParamListener().getLanguage();
    }
}
