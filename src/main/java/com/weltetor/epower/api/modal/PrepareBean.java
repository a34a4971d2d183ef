/*
 * Holds account, token, channel id and device id strings, either read from a JSON object or left
 * null by the empty constructor.
 */
package com.weltetor.epower.api.modal;

import java.io.Serializable;

import org.json.JSONObject;

public class PrepareBean implements Serializable{
    public String account;
    public String token;
    public String channelId;
    public String deviceId;

    public PrepareBean(){}

    public PrepareBean(JSONObject itemObj){
        // For a key that is missing, optString returns an empty string rather than null.
        account = itemObj.optString("account");
        token = itemObj.optString("token");
        deviceId = itemObj.optString("deviceId");
        channelId = itemObj.optString("channelId");
    }
}
