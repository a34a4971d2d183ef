/*
 * Sends JSON bodies by synchronous POST to fixed paths under HOST and turns each reply into a
 * TokenResponse. set stores an app name and version, and addParam copies them into outgoing JSON,
 * so set must run first for those fields to appear. requestDeviceId blocks its caller until the
 * request ends. reportInitError builds a one-item JSON array describing the device and error code
 * and posts it on a new background thread.
 */
package com.didi.security.device;

import android.os.Build;
import android.text.TextUtils;

import com.didi.security.device.proto.TokenResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    public final static String SDK_VERSION = "1.3.5";
    public final static String API_VERSION = "1.0.0";

    /**
     * Read on every request, so a new value for HOST or either path takes effect from the next
     * call.
     */
    public static String HOST = "https://security.vendor.example";
    public static String API_ASC_DEVICEID = "/sec/risk-gateway/common/risk_devicetoken_asc_deviceId";
    public static String API_UPLOAD_ERROR = "/sec/risk-gateway/common/device_token_report_state";

    /**
     * Static state shared by every caller: written by set and read by addParam.
     */
    private static String appName;
    private static String appVersion;

    /**
     * 设置相关内容
     *
     * @param _appName    业务线名称
     * @param _appVersion 业务线的版本
     */
    public static void set(String _appName, String _appVersion) {
        appName = _appName;
        appVersion = _appVersion;
    }


    /**
     * 添加相应的参数
     */
    public static void addParam(JSONObject jsonObject) throws JSONException {
        // Null or empty values leave the key out entirely rather than writing an empty field.
        if (!TextUtils.isEmpty(appName)) {
            jsonObject.put("appName", appName);
        }
        if (!TextUtils.isEmpty(appVersion)) {
            jsonObject.put("appVersion", appVersion);
        }
        if (!TextUtils.isEmpty(SDK_VERSION)) {
            jsonObject.put("sdkVersion", SDK_VERSION);
        }
    }

    /**
     * A null body, a non-200 status and any exception all end in TokenResponse.parse(null), so the
     * caller always gets whatever parse returns for null instead of an exception from this method.
     */
    private static TokenResponse postSync(String relative, String body) {
        if (body == null) {
            return TokenResponse.parse(null);
        }
        HttpURLConnection conn = null;
        TokenResponse response = null;
        try {
            // For example, requestDeviceId builds HOST + API_ASC_DEVICEID + "?apiVersion=1.0.0";
            // Proxy.NO_PROXY makes the connection ignore any configured proxy.
            conn = (HttpURLConnection) (new URL(HOST + relative + "?apiVersion=" + API_VERSION)).openConnection(Proxy.NO_PROXY);
            try {
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(60000);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                OutputStream outStream = conn.getOutputStream();
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                outStream.write(body.getBytes());
                outStream.close();
                conn.connect();
                String resStr = null;
                // Only HTTP 200 is read; any other status leaves resStr null, and it is handed to
                // parse just like a failure.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream sb = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    int len;
                    InputStream inStream = conn.getInputStream();
                    // Reads in 1 KB chunks until read returns -1 at end of stream.
                    while ((len = inStream.read(buff)) > 0) {
                        sb.write(buff, 0, len);
                    }
                    inStream.close();
                    resStr = sb.toString();
                }
                response = TokenResponse.parse(resStr);
            } catch (Exception e) {
                response = TokenResponse.parse(null);
            }
        } catch (Exception e) {
            response = TokenResponse.parse(null);
        } finally {
            // Runs on success and on both failure paths, so the connection is released in every
            // case.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    public static TokenResponse requestDeviceId(String body) {
        return postSync(API_ASC_DEVICEID, body);
    }

    /**
     * Returns at once: if building the JSON fails, the error is swallowed and nothing is sent.
     */
    public static void reportInitError(String code) {
        String body = null;
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(genItem(code, "init"));
            body = jsonArray.toString();
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(body)) {
            asyncReportError(body);
        }
    }

    /**
     * Builds one error record: os is the fixed value 1, timestamp is in epoch milliseconds, and
     * addParam adds the app and SDK fields.
     */
    private static JSONObject genItem(String code, String type) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("os", 1);
        jsonObject.put("type", type);
        jsonObject.put("model", Build.MODEL);
        jsonObject.put("osVersion", Build.VERSION.RELEASE);
        jsonObject.put("timestamp", System.currentTimeMillis());
        addParam(jsonObject);
        return jsonObject;
    }

    /**
     * Starts a new thread for each report, and the response from postSync is discarded.
     */
    private static void asyncReportError(String body) {
        (new Thread() {
            @Override
            public void run() {
                postSync(API_UPLOAD_ERROR, body);
            }
        }).start();
    }

}
