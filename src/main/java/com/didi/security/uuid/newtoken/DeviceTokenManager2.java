/*
 * Keeps one process-wide manager that, once given a Context and opened, collects device data
 * through the native security layer and POSTs it, with an MD5 signature, to a host that the native
 * layer supplies. A successful reply carries a session id, which is handed back to the native
 * layer. Failed attempts are retried after 3, 5 and 10 seconds, and an analytics event is logged
 * once the retries run out. A foreground listener starts a new sync when at least 24 hours have
 * passed since the last recorded request, and mRequesting keeps syncs from overlapping. A separate
 * static path sends device data plus an encrypted extra payload to a second endpoint, using the
 * same retry schedule.
 */
package com.didi.security.uuid.newtoken;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.didi.security.utils.TokenEncode;
import com.didi.security.uuid.ApolloCallBack;
import com.didi.security.wireless.SecurityController;
import com.didi.security.wireless.SecurityLib;
import com.didichuxing.dfbasesdk.logupload2.AppMonitor;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didichuxing.security.safecollector.WsgSecInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新的token获取
 */
public class DeviceTokenManager2 {

    /**
     * APP_KEY travels in the query string, while APP_KEY_SECRET is only mixed into the MD5
     * signature and is never sent itself.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_KEY_SECRET = "YOUR_APP_KEY_SECRET";
    private static final String API_VERSION = "1.0.0";

    private ApolloCallBack apolloCallBack;

    /**
     * Holder idiom: the JVM creates INSTANCE the first time getInstance touches this class, and
     * class initialization makes that creation thread-safe.
     */
    private static class SingletonClassInstance {
        private static final DeviceTokenManager2 INSTANCE = new DeviceTokenManager2();
    }

    private DeviceTokenManager2() {
    }

    public static DeviceTokenManager2 getInstance() {
        return SingletonClassInstance.INSTANCE;
    }

    private Context mContext;

    private Handler handler = null;

    /**
     * Only the first call with a non-null context takes effect; it stores the context and opens
     * right away, so token sync starts at init. A null context leaves mContext unset, so a later
     * call can still initialize.
     */
    public void init(Context context) {
        if (SingletonClassInstance.INSTANCE.mContext == null) {
            SingletonClassInstance.INSTANCE.mContext = context;
            isInit = true;
            open();
        }
    }

    public void setApolloCallBack(ApolloCallBack callBack) {
        apolloCallBack = callBack;
    }

    public String getSessionId() {
        return SecurityLib.nativeGetSessionId();
    }

    /**
     * Checks open again when it runs, because close may have been called after the task was
     * posted.
     */
    private Runnable mSyncTask = new Runnable() {

        @Override
        public void run() {
            if (open) {
                syncServer();
            }
        }
    };


    /**
     * -1 means no request has been recorded yet; the foreground listener skips resyncs until a
     * first request sets this.
     */
    private long lastRequestTime = -1;

    /**
     * Set by syncServer and cleared only on success or after the last retry fails, so at most one
     * sync chain is active at a time.
     */
    private volatile boolean mRequesting = false;

    // 配置信息手动控制打开 or 关闭
    private volatile boolean open = false;
    //判断init是否被调用
    private volatile boolean isInit = false;

    /**
     * 用于外部动态开启或者关闭 token同步功能
     */

    public void close() {
        // Does nothing before init; otherwise it stops future syncs and logs code "-300000" so the
        // shutdown appears in analytics.
        synchronized (this) {
            if (mContext == null) {
                return;
            }
            open = false;
            AppMonitor.getInst().removeBackgroundListener("DeviceToken");
            upDataFailedInfo("-300000");
        }
    }

    /**
     * Does nothing before init. Calling it again is harmless, because tokenSync only registers the
     * listener and the first task while handler is still null.
     */
    public void open() {
        synchronized (this) {
            if (mContext == null) {
                return;
            }
            open = true;
            initDeviceToken();
        }
    }

    private void initDeviceToken() {
        tokenSync();
    }

    /**
     * Writes each digest byte as two uppercase hex digits, high nibble first; for example byte -1
     * gives (b>>4)&0xf = 15 and b&0xf = 15, so "FF". The result is 32 characters, or null if MD5
     * is unavailable.
     */
    private static String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(Integer.toHexString((b >> 4) & 0xf).toUpperCase());
                sb.append(Integer.toHexString(b & 0xf).toUpperCase());
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Sends {"data": deviceInfo} with sign = md5("data" + deviceInfo + "&" + secret); for
     * deviceInfo "abc" the hashed text is "dataabc&" followed by the secret.
     */
    private DeviceTokenResponse2 requestServer(String deviceInfo) {
        HttpURLConnection httpURLConnection = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data",deviceInfo);
            String postContent = jsonObject.toString();
            String sign = md5("data" + deviceInfo + "&" + APP_KEY_SECRET);

            StringBuilder sb = new StringBuilder();
            try{
                // If the native host lookup throws, the URL is left without a scheme, so new URL
                // fails and control drops into the catch below.
                sb.append(SecurityLib.nativeGetHost());
            }catch (Throwable e){
                SecurityLib.changNoInitState();
            }
            sb.append("dd_dfp_conf?apiVersion=")
                    .append(API_VERSION)
                    .append("&appKey=")
                    .append(APP_KEY)
                    .append("&sign=")
                    .append(sign);
            URL url = new URL(sb.toString());
            httpURLConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setConnectTimeout(20 * 1000);
            httpURLConnection.setReadTimeout(60 * 1000);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setDoOutput(true);
            OutputStream out = httpURLConnection.getOutputStream();
            out.write(postContent.getBytes());
            out.close();
            httpURLConnection.connect();
            int httpCode = httpURLConnection.getResponseCode();
            String responseString = null;
            // The body is read only on HTTP 200; any other status is parsed with a null body.
            if (httpCode == HttpURLConnection.HTTP_OK) {
                StringBuilder stringBuilder = new StringBuilder();
                byte[] buff = new byte[1024];
                InputStream inputStream = httpURLConnection.getInputStream();
                int read;
                while ((read = inputStream.read(buff)) > 0) {
                    stringBuilder.append(new String(buff, 0, read));
                }
                inputStream.close();
                responseString = stringBuilder.toString();
            }
            return DeviceTokenResponse2.parse(httpCode, responseString);
        } catch (Throwable e) {
            return DeviceTokenResponse2.parse(0, null);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Returns at once if a sync is already running; otherwise the network work runs on
     * SecurityController's executor rather than the caller's thread.
     */
    private void syncServer() {
        if (!mRequesting) {
            mRequesting = true;
            SecurityController.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    handleRequest();
                }
            });
        }
    }
    /**
     * Tries collection up to three times while the result is null, logging "-500" for an attempt
     * over 5 s or "-200" for one over 2 s; for example, 3 s logs "-200". The request is sent even
     * if all three attempts returned null.
     */
    private void handleRequest(){
        String deviceInfo = null;
        int collectTimes = 0;
        do{
            long cDeviceStart = System.currentTimeMillis();
            deviceInfo = com.didi.security.wireless.SecurityManager.collect("dmui_sessionid");
            long collectDeviceCost = System.currentTimeMillis() - cDeviceStart;
            if (collectDeviceCost > 5000) {
                upDataFailedInfo("-500");
            } else if (collectDeviceCost > 2000) {
                upDataFailedInfo("-200");
            }
        }while (deviceInfo == null&&++ collectTimes<3);
        handleRequest(deviceInfo,0);
    }

    /**
     * times counts retries from 0 to 3, so each sync makes at most four requests.
     */
    private void handleRequest(final String collectData, final int times) {
        DeviceTokenResponse2 rsp = requestServer(collectData);
        // The 24-hour clock restarts only when apiCode is nonzero or the device reports a network
        // connection.
        if (rsp.apiCode != 0 || WsgSecInfo.isNetworkConnected(mContext)) {
            lastRequestTime = System.currentTimeMillis();
        }
        // Success requires apiCode 100000 and a non-empty session id; the id is stored in the
        // native layer before nativeUpdate2 is given the current session id.
        if (rsp.apiCode == 100000 && rsp.sessionId != null && !rsp.sessionId.equals("")) {

                 SecurityLib.nativeSetServerSessionId(rsp.sessionId);
                 SecurityLib.nativeUpdate2(null,null,null,SecurityLib.nativeGetSessionId());


            mRequesting = false;
        } else {
            // The retry waits on the main-thread handler, 3 s after the first failure, 5 s after
            // the second and 10 s after the third, then moves back to SecurityController so the
            // request stays off the main thread. handler is already set, since tokenSync runs
            // before any sync can start.
            if (times < 3) {
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        handleRequest(collectData, times + 1);
                    }
                };

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SecurityController.getInstance().post(r);
                    }
                }, times == 0 ? 3 * 1000 : (times == 1 ? 5 * 1000 : 10 * 1000));
            } else {
                // The fourth failure logs the last apiCode as the failure code and frees
                // mRequesting so a later foreground event can try again.
                upDataFailedInfo(rsp.apiCode + "");
                mRequesting = false;
            }
        }
    }

    /**
     * The rid field is left out if the native call throws; the event is still logged without it.
     */
    void upDataFailedInfo(String errorType){
        Map<String, Object> params = new HashMap<>();
        params.put("sdkversion", "5.52.0");
        params.put("code", errorType);
        try {
            params.put("rid", SecurityLib.nativeGetRid());
        }catch (Throwable e){
            e.printStackTrace();
        }
        OmegaSDK.trackEvent("tech_wsg_did_generate_failed2", params);
    }
    /**
     * Does its work only once per instance. It registers a foreground resync check and posts the
     * first sync through the main thread onto SecurityController.
     */
    private void tokenSync() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());

            AppMonitor.getInst().setForegroundListener("DeviceToken", new Runnable() {
                @Override
                public void run() {

                    if ((!open) || mRequesting) {
                        return;
                    }

                    if (lastRequestTime < 0) {
                        // the first
                        return;
                    }

                    // 24小时
                    long elapsed = System.currentTimeMillis() - lastRequestTime;
                    // 60*60*24*1000 = 86,400,000 ms, which is 24 hours; a last request 23 hours
                    // ago returns here without syncing.
                    if (elapsed < 60 * 60 * 24 * 1000) {
                        return;
                    }

                    // 会在后台切前台的时候调用
                    SecurityController.getInstance().post(mSyncTask);
                }
            });

            final Runnable initTask = new Runnable() {
                @Override
                public void run() {
                    if (open) {
                        SecurityController.getInstance().post(mSyncTask);
                    }
                }
            };

            handler.post(initTask);
        }
    }
    /**
     * 重试请求
     */
    public static void handlePassportDfpRequest(String inputData,JSONObject extra,int times) {
        // The first attempt runs on the caller's thread. Success needs HTTP 200 with apiCode
        // 100000; a null response, meaning encryption failed, stops without retrying. Exceptions
        // are swallowed.
        try{
            DeviceTokenResponse2 rsp = requestPassportDfpServer(inputData,extra);
            if (rsp == null) {
                return;
            }
            if(!(rsp.httpcode == 200&&rsp.apiCode == 100000)){

                if (times < 3) {
                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            handlePassportDfpRequest(inputData,extra,times + 1);
                        }
                    };

                    // A new main-looper Handler is created here because this static path cannot
                    // use the instance field handler.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SecurityController.getInstance().post(r);
                        }
                    }, times == 0 ? 3 * 1000 : (times == 1 ? 5 * 1000 : 10 * 1000));
                } else {
                    // Reached after the fourth failed attempt; logs both codes so the cause can be
                    // told apart.
                    Map<String, Object> params = new HashMap<>();
                    try{
                        params.put("rid", SecurityLib.nativeGetRid());
                    }catch (Throwable e){
                    }
                    params.put("code", rsp.apiCode);
                    params.put("message", "httpcode:"+ rsp.httpcode+",apicode:"+rsp.apiCode);
                    OmegaSDK.trackEvent("tech_wsg_passport_token_refresh_exception", params);

                }
            }
        }catch (Throwable e){}

    }

    /**
     * Same request flow as requestServer, but it also encrypts extra. A null extra makes
     * extra.toString() throw, which is logged as code "2" and returns null.
     */
    private static DeviceTokenResponse2 requestPassportDfpServer(String deviceInfo,JSONObject extra) {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data",deviceInfo);
            String sendData;
            try{
                sendData = TokenEncode.encryptExtra(extra.toString());
            }catch (Throwable e){
                Map<String, Object> params = new HashMap<>();
                params.put("code", "2");
                params.put("message", "encryptExtra token error "+extra+"\n"+e);
                OmegaSDK.trackEvent("tech_wsg_passport_token_refresh_exception", params);
                return null;
            }
            // The extra field is added only when encryption produced a non-empty string.
            if (sendData!=null && !sendData.isEmpty()){
                jsonObject.put("extra",sendData);
            }

            String postContent = jsonObject.toString();
            // The signature hashes the plain extra text, not the encrypted form that is sent.
            String sign = md5("data" + deviceInfo + "&extra"+ extra  +"&" + APP_KEY_SECRET);
            StringBuilder sb = new StringBuilder();
            try{
                sb.append(SecurityLib.nativeGetHost());
            }catch (Throwable e){
                SecurityLib.changNoInitState();
            }
            sb.append("dd_dfp_conf_extra?apiVersion=")
                    .append(API_VERSION)
                    .append("&appKey=")
                    .append(APP_KEY)
                    .append("&sign=")
                    .append(sign);
            URL url = new URL(sb.toString());
            httpURLConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setConnectTimeout(20 * 1000);
            httpURLConnection.setReadTimeout(60 * 1000);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setDoOutput(true);
            OutputStream out = httpURLConnection.getOutputStream();
            out.write(postContent.getBytes());
            out.close();
            httpURLConnection.connect();
            int httpCode = httpURLConnection.getResponseCode();
            String responseString = null;
            if (httpCode == HttpURLConnection.HTTP_OK) {
                StringBuilder stringBuilder = new StringBuilder();
                byte[] buff = new byte[1024];
                inputStream = httpURLConnection.getInputStream();
                int read;
                while ((read = inputStream.read(buff)) > 0) {
                    stringBuilder.append(new String(buff, 0, read));
                }
                responseString = stringBuilder.toString();
            }
            return DeviceTokenResponse2.parse(httpCode, responseString);
        } catch (Throwable e) {
            return DeviceTokenResponse2.parse(0, null);
        } finally {
            // The stream and connection are closed separately and their errors are ignored, so a
            // failed close cannot replace the response already returned.
            try {
                if (inputStream != null){
                    inputStream.close();
                }
            }catch (Throwable e1){}

            try{
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }catch (Throwable e5){}
        }
    }
}
