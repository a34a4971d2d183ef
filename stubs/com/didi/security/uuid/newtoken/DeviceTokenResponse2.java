package com.didi.security.uuid.newtoken;

import org.json.JSONObject;

/**
 * Stand-in (stubs/, see README) for the security SDK's device-token answer. The risk gateway's
 * answer: {"apiCode": 100000 on success, "data": {"sessionId": ...}}; no answer (httpCode 0, or
 * a body that is not JSON) gives apiCode 0.
 */
public class DeviceTokenResponse2 {

    public int httpcode;
    public int apiCode;
    public String sessionId;

    public static DeviceTokenResponse2 parse(int httpCode, String body) {
        DeviceTokenResponse2 response = new DeviceTokenResponse2();
        response.httpcode = httpCode;
        try {
            JSONObject json = new JSONObject(body);
            response.apiCode = json.optInt("apiCode");
            JSONObject data = json.optJSONObject("data");
            response.sessionId = data == null ? null : data.optString("sessionId", null);
        } catch (Exception e) {
            response.apiCode = 0;
        }
        return response;
    }
}
