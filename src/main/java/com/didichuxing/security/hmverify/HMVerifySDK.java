/*
 * Starts a slider captcha. verify checks the request, allows one captcha at a time, and looks up
 * an app id for the business and scene pair, either from a cache or from the risk gateway. It then
 * opens HMSliderVerifyAct with that id. init must run first to store the application context and
 * register HMSliderVerifyModule with FusionEngine; without it, verify reports 10006 and preload
 * does nothing. preload warms a hidden WebView on the main thread and fills the same app id cache,
 * so a later verify for that pair skips the request. Results reach the caller through
 * callbackSliderVerify, which hands the data to the waiting callback, drops it and clears
 * HMSliderVerifyHook's cache.
 */
package com.didichuxing.security.hmverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.didi.onehybrid.FusionEngine;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.RpcServiceFactory;
import com.didichuxing.security.hmverify.slider.HMSliderVerifyAct;
import com.didichuxing.security.hmverify.slider.HMSliderVerifyCallback;
import com.didichuxing.security.hmverify.slider.HMSliderVerifyData;
import com.didichuxing.security.hmverify.slider.HMSliderVerifyHook;
import com.didichuxing.security.hmverify.slider.HMSliderVerifyModule;
import com.didichuxing.security.hmverify.slider.HMSliderVerifyParam;
import com.didichuxing.security.hmverify.slider.HMSliderVerifyReport;
import com.didichuxing.security.hmverify.slider.model.HMSliderVerifyService;
import com.didichuxing.security.safecollector.WsgSecInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HMVerifySDK {

    /**
     * Application context kept for the life of the process. It is null until init succeeds, and
     * verify and preload test that null value to detect a missing init.
     */
    private static Context sContext;

    /**
     * Cache of app ids keyed by getAppIdMapKey. Both preload and verify write it from RPC
     * callbacks, hence a concurrent map. Entries are never removed here, so a pair fetched once is
     * reused for every later verify.
     */
    private static Map<String, String> appIdMap = new ConcurrentHashMap<>();

    /**
     * Callback of the captcha in progress. A non-null value means one is running, and only the
     * public callbackSliderVerify(data) clears it.
     */
    private static HMSliderVerifyCallback sliderVerifyCallback;

    public static void init(Context context) {
        // Only the first successful call takes effect; later calls return early, even with a null
        // or different context.
        if (sContext != null) {
            return;
        }

        if (context == null) {
            throw new NullPointerException("context is null when init HMVerify");
        }

        // Storing the application context rather than the given one keeps this static field from
        // holding an activity alive.
        sContext = context.getApplicationContext();

        // Exposes HMSliderVerifyModule to hybrid pages under this name.
        FusionEngine.export("DiSliderVerifyModule", HMSliderVerifyModule.class);
    }

    public static void preload(HMSliderVerifyParam param) {
        if (sContext == null) {
            return;
        }

        // A new handler is made on each call, but all its work runs on the main looper, where
        // WebView must be created and used.
        final PreloadHandler preloadHandler = new PreloadHandler(Looper.getMainLooper());
        // Posted before the app id request starts, so this runnable is queued ahead of the later
        // preload(appId, lang) post. webView is therefore set by the time the URL with the app id
        // loads, unless preloading was switched off or creation failed.
        preloadHandler.preload();

        // A copy is used so caller changes to param after this call do not reach the async
        // callback.
        final HMSliderVerifyParam cloneParam = param == null ? null : new HMSliderVerifyParam(param);
        // Without bizAppId and sceneId no app id can be requested, so only the bare page warm-up
        // happens.
        if (cloneParam == null || TextUtils.isEmpty(cloneParam.bizAppId) || TextUtils.isEmpty(cloneParam.sceneId)) {
            return;
        }

        String rid = newRid();
        requestAppId(cloneParam.bizAppId, cloneParam.sceneId, cloneParam.sid, rid, new RpcService.Callback<String>() {
            // Guards against onSuccess being delivered more than once; only the first response is
            // processed.
            private boolean handled = false;
            @Override
            public void onSuccess(String s) {
                if (handled) {
                    return;
                }
                handled = true;

                if (TextUtils.isEmpty(s)) {
                    return;
                }

                try {

                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject data = jsonObject.optJSONObject("data");

                    if (data == null) {
                        return;
                    }

                    int code = data.optInt("code");
                    // A data.code of 100000 marks a successful lookup. Any other code, failure or
                    // parse error is ignored silently here, since preload has no caller to report
                    // to.
                    if (100000 != code) {
                        return;
                    }

                    final String appid = data.optString("data");
                    // For example, bizAppId "a1" and sceneId "s2" store the id under "a1_s2",
                    // where verify will find it.
                    appIdMap.put(getAppIdMapKey(cloneParam), appid);

                    preloadHandler.preload(appid, cloneParam.lang);

                } catch (Throwable e) {
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    /**
     * Random UUID that ties together the report events and the request of one verify or preload
     * call.
     */
    private static String newRid() {
        return UUID.randomUUID().toString();
    }

    public static void verify(HMSliderVerifyParam param, final HMSliderVerifyCallback callback) {
        final HMSliderVerifyParam cloneParam = param == null ? null : new HMSliderVerifyParam(param);
        final String rid = newRid();

        // Entry is tracked even for a null param, before any validation.
        HMSliderVerifyReport.trackEnterSdk(cloneParam, rid);

        // Checks run in order: parameters (10001), then init (10006), then an active captcha
        // (10004). Each reports the exit and answers through the private overload, which leaves a
        // running captcha's callback untouched.
        if (cloneParam == null || TextUtils.isEmpty(cloneParam.bizAppId) || TextUtils.isEmpty(cloneParam.sceneId)) {
            HMSliderVerifyReport.trackExitSdk(cloneParam, rid, 10001, "参数错误");
            if (callback != null) {
                callbackSliderVerify(new HMSliderVerifyData.Builder()
                        .code(10001)
                        .message("参数错误")
                        .build(), callback);
            }
            return;
        }

        if (sContext == null) {
            HMSliderVerifyReport.trackExitSdk(cloneParam, rid, 10006, "未初始化");
            if (callback != null) {
                callbackSliderVerify(new HMSliderVerifyData.Builder()
                        .code(10006)
                        .message("未初始化")
                        .build(), callback);
            }
            return;
        }

        if (sliderVerifyCallback != null) {
            //正在进行验证码
            HMSliderVerifyReport.trackExitSdk(cloneParam, rid, 10004, "重复拉起验证码");
            if (callback != null) {
                callbackSliderVerify(new HMSliderVerifyData.Builder()
                        .code(10004)
                        .message("重复拉起验证码")
                        .build(), callback);
            }
            return;
        }

        // From here until callbackSliderVerify(data) runs, every other verify call is rejected
        // with 10004. callback may be null, in which case results are dropped but the slot is
        // still freed.
        sliderVerifyCallback = callback;


        final String key = getAppIdMapKey(cloneParam);
        final String appIdCache = appIdMap.get(key);
        // Cache hit: the activity starts at once and no network request is made.
        if (!TextUtils.isEmpty(appIdCache)) {
            HMSliderVerifyAct.start(sContext, cloneParam, rid, appIdCache);
            return;
        }

        //还没有请求到appid
        RpcService.Callback<String> appIdCallback = new RpcService.Callback<String>() {
            private boolean handled = false;
            @Override
            public void onSuccess(String s) {
                if (handled) {
                    return;
                }
                handled = true;

                if (TextUtils.isEmpty(s)) {
                    onParseError();
                    return;
                }

                final String appId;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A non-200 apiCode is only reported; processing still continues with data.
                    int apiCode = jsonObject.optInt("apiCode");
                    if (200 != apiCode) {
                        String apiMsg = jsonObject.optString("apiMsg");
                        HMSliderVerifyReport.trackGetConfig(cloneParam, rid, apiCode, apiMsg);
                    }

                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {
                        onParseError();
                        return;
                    }

                    int code = data.optInt("code");
                    // Server rejection: the caller gets the server's own code and message, while
                    // the exit report uses 10002 with the server code as subcode.
                    if (100000 != code) {
                        String message = data.optString("message");
                        HMSliderVerifyReport.trackGetConfig(cloneParam, rid, code, message);
                        HMSliderVerifyReport.trackExitSdk(cloneParam, rid, 10002, getMessageJson(code, message));
                        callbackSliderVerify(new HMSliderVerifyData.Builder()
                                .code(code)
                                .message(message)
                                .build());
                        return;
                    }

                    // optString yields an empty string when data.data is absent, and that value is
                    // still cached and passed on.
                    appId = data.optString("data");
                } catch (Throwable e) {
                    onParseError();
                    return;
                }
                // Reached only on code 100000. The id is cached before the activity starts, so a
                // later verify for the same pair skips the request.
                HMSliderVerifyReport.trackGetConfig(cloneParam, rid, 100000, "成功");
                appIdMap.put(getAppIdMapKey(cloneParam), appId);
                HMSliderVerifyAct.start(sContext, cloneParam, rid, appId);
            }

            @Override
            public void onFailure(IOException e) {
                // Network failure reports subcode 1 and answers the caller with 10002.
                HMSliderVerifyReport.trackGetConfig(cloneParam, rid, 1, "网络异常");
                HMSliderVerifyReport.trackExitSdk(cloneParam, rid, 10002, getMessageJson(1, "网络异常"));
                callbackSliderVerify(new HMSliderVerifyData.Builder()
                        .code(10002)
                        .message("网络异常")
                        .build());
            }

            // Covers an empty body, a missing data object or any exception while parsing. It
            // reports subcode 2 and answers with 10002.
            private void onParseError() {
                HMSliderVerifyReport.trackGetConfig(cloneParam, rid, 2, "data解析失败");
                HMSliderVerifyReport.trackExitSdk(cloneParam, rid, 10002, getMessageJson(2, "data解析失败"));
                callbackSliderVerify(new HMSliderVerifyData.Builder()
                        .code(10002)
                        .message("data解析失败")
                        .build());
            }
        };

        requestAppId(cloneParam.bizAppId, cloneParam.sceneId, cloneParam.sid, rid, appIdCallback);
    }

    /**
     * The key ignores sid and lang, so one app id is shared across sessions and languages for a
     * business and scene pair.
     */
    private static String getAppIdMapKey(HMSliderVerifyParam param) {
        return param.bizAppId + "_" + param.sceneId;
    }

    public static void requestAppId(String bizAppId,
                                     String sceneId,
                                     String sid,
                                     String rid,
                                     RpcService.Callback<String> callback) {
         // A new service is built for each request. sContext may be null if this public method is
         // called before init.
         HMSliderVerifyService service =
                new RpcServiceFactory(sContext).newRpcService(HMSliderVerifyService.class, "https://security.verify-host.example/sec/risk-gateway/common/risk_captcha_appid_apply?apiVersion=1.0.0");

        HashMap<String, Object> params = new HashMap<>();
        params.put("bizAppId", bizAppId);
        params.put("sceneId", sceneId);
        JSONObject jo = new JSONObject();
        try {
            jo.put("sdkVersion", "1.0.6");
            // Device fields fall back to WsgSecInfo's context-free variants when init has not run.
            jo.put("appVersion", sContext != null ? WsgSecInfo.appVersionName(sContext) : WsgSecInfo.appVersionName());
            jo.put("sysVersion", sContext != null ? WsgSecInfo.osVersion(sContext) : WsgSecInfo.osVersion());
            jo.put("packageName", sContext != null ? WsgSecInfo.packageName(sContext) : WsgSecInfo.packageName());
            jo.put("system", "Android");
            jo.put("model", sContext != null ? WsgSecInfo.model(sContext) : WsgSecInfo.model());
            jo.put("brand", sContext != null ? WsgSecInfo.brand(sContext) : WsgSecInfo.brand());
            jo.put("channel", 1);
            jo.put("accessType", "SDK");
            jo.put("sid", sid);
            jo.put("rid", rid);
        } catch (Throwable ex) {
            // ignore
        }

        // Only bizAppId, sceneId and this JSON string are sent; sid and rid travel inside
        // extraData.
        params.put("extraData", jo.toString());
        service.init(params, null, callback);
    }

    /**
     * For example, (2, "x") returns {"subcode":2,"message":"x"}, which is used as the message of
     * exit reports.
     */
    public static String getMessageJson(int subcode, String message) {
        JSONObject messageJson = new JSONObject();

        try {
            messageJson.put("subcode", subcode);
            messageJson.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageJson.toString();
    }

    /**
     * Delivers at most once per captcha: the stored callback is nulled after use, so a second call
     * only clears the hook cache.
     */
    public static void callbackSliderVerify(HMSliderVerifyData data) {
        if (sliderVerifyCallback != null) {
            sliderVerifyCallback.onData(data);
            sliderVerifyCallback = null;
        }

        HMSliderVerifyHook.clearCache();
    }

    /**
     * Used for early rejections, which never registered callback as the active one and so must not
     * clear the stored callback.
     */
    private static void callbackSliderVerify(HMSliderVerifyData data, HMSliderVerifyCallback callback) {
        if (callback != null) {
            callback.onData(data);
        }

        HMSliderVerifyHook.clearCache();
    }

    /**
     * Holds one off-screen WebView per handler that loads the captcha page before verify needs it.
     */
    private static class PreloadHandler extends Handler {

        private WebView webView = null;

        public PreloadHandler(Looper looper) {
            super(looper);
        }

        public void preload() {
            post(new Runnable() {
                @Override
                public void run() {

                    //是否需要关闭预加载功能
                    boolean preloadOff = false;
                    try {
                        // When this toggle allows, preloading is skipped. Any error while reading
                        // it leaves preloading on.
                        preloadOff = Apollo.getToggle("slider_verify_preload", false).allow();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    if (preloadOff) {
                        return;
                    }

                    try {
                        webView = new WebView(sContext);

                        WebSettings settings = webView.getSettings();
                        settings.setDomStorageEnabled(true);
                        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                        settings.setJavaScriptEnabled(true);

                        // Both overloads route loads through HMSliderVerifyHook, which may supply
                        // a response. A null response falls through to normal loading.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                                WebResourceResponse response = new HMSliderVerifyHook().hookRequest(sContext, url);
                                if (response != null) {
                                    return response;
                                }

                                return super.shouldInterceptRequest(webView, url);
                            }

                            @Override
                            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                                // The newer overload hooks only GET requests that have a URL;
                                // other requests go straight to the default handling.
                                if (request.getMethod().toUpperCase().equals("GET")
                                        && request.getUrl() != null) {
                                    String url = request.getUrl().toString();
                                    WebResourceResponse response = new HMSliderVerifyHook().hookRequest(sContext, url);
                                    if (response != null) {
                                        return response;
                                    }
                                }

                                return super.shouldInterceptRequest(webView, request);
                            }
                        });

                        // Loads the page without an app id first; the app id version follows once
                        // preload's request succeeds.
                        webView.loadUrl("https://access-web.verify-host.example/captcha");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public void preload(final String appId, final String lang) {
            post(new Runnable() {
                @Override
                public void run() {
                    // webView is null when the toggle turned preloading off or WebView creation
                    // threw; in that case nothing is loaded.
                    if (webView != null) {
                        webView.loadUrl("https://access-web.verify-host.example/captcha?appid=" + appId + "&userLanguage=" + lang);
                    }
                }
            });
        }
    }
}
