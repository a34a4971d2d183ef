/*
 * Each setter only stores its value in a private field.
 */
package com.mm.android.deviceaddmodule;

import android.app.Application;

/**
 * Stand-in for the Lechange device SDK's start parameters (stubs/, see README).
 */
public class CommonParam {

    private Application context;
    private String envirment;
    private String appId;
    private String appSecret;
    private String token;

    public void setContext(Application context) {
        this.context = context;
    }

    public void setEnvirment(String envirment) {
        this.envirment = envirment;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
