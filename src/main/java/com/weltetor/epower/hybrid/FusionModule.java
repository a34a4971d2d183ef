/*
 * Exposes native functions to the web page in a hybrid container. Each JsInterface method is
 * callable from JavaScript under the names in its annotation and receives the page's JSON
 * arguments plus an optional callback. Many methods only look up a sibling module registered on
 * the same FusionWebView and forward the call, doing nothing when that module is absent. The rest
 * act directly on the hosting activity, the login facade, system settings or web storage. The web
 * view and activity are taken from the container once, at construction, and shared by every call;
 * several methods never invoke the callback.
 */
package com.weltetor.epower.hybrid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.didi.security.wireless.adapter.SecurityWrapper;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.listener.LoginListeners;
import com.didichuxing.security.safecollector.WsgSecInfo;
import com.hjq.permissions.OnPermissionPageCallback;
import com.hjq.permissions.XXPermissions;
import com.mm.android.deviceaddmodule.mobilecommon.utils.UIUtils;
import com.weltetor.epower.foundation.BaseApplication;
import com.weltetor.epower.hybrid.image.ImageModule;
import com.weltetor.epower.location.CFLocationManager;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.launch.FusionWebActivity;
import com.weltetor.epower.page.other.PermissionListActivity;
import com.weltetor.epower.push.BadgerUtils;
import com.weltetor.epower.utils.LCSDKUtils;
import com.weltetor.epower.utils.PrivacyUtils;
import com.garmetro.garvilix.hybrid.module.AbstractHybridModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FusionModule extends AbstractHybridModule {

    public static final String EXPORT_NAME = "DidiBridgeAdapter";

    private Activity mContext;

    private FusionWebView mFusionWebView;

    /**
     * Both values are read once here, and every later bridge call uses these cached references.
     */
    public FusionModule(HybridableContainer container) {
        super(container);
        mFusionWebView = container.getFusionWebView();
        mContext = container.getActivity();
    }

    /**
     * A JSONException is only logged, so the fields added before it are still sent. "model"
     * carries the OS type and "brand" joins brand and model with a space, e.g. "X" and "Y" give "X
     * Y".
     */
    @JsInterface({"getSystemInfo"})
    public void getSystemInfo(JSONObject obj, CallbackFunction callback) {
        JSONObject res = new JSONObject();
        try {
            res.put("token", LoginController.getInstance().getTicket());
            res.put("appid", 120717);
            res.put("appversion", WsgSecInfo.appVersionName());
            res.put("osVersion", WsgSecInfo.osVersion());
            res.put("model", WsgSecInfo.osType());
            res.put("brand", WsgSecInfo.brand() + " " + WsgSecInfo.model());
            res.put("uid", LoginController.getInstance().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onCallBack(res);
        }
    }

    @JsInterface({"getUserInfo"})
    public void getUserInfo(JSONObject obj, CallbackFunction callback) {
        // getExportModuleInstance returns the module registered on this web view. When none is
        // registered, the call ends without answering the callback.
        InfoModule infoModule = (InfoModule) mFusionWebView.getExportModuleInstance(InfoModule.class);
        if (infoModule != null) {
            infoModule.getUserInfo(obj, callback);
        }
    }

    @JsInterface({"getLocationInfo"})
    public void getLocationInfo(JSONObject obj, CallbackFunction callback) {
        InfoModule infoModule = (InfoModule) mFusionWebView.getExportModuleInstance(InfoModule.class);
        if (infoModule != null) {
            // Unlike the other forwarded calls, the location request also receives the hosting
            // activity.
            infoModule.getLocationInfo(obj, callback, mContext);
        }
    }

    @JsInterface({"launchNav"})
    public void launchNav(JSONObject obj, CallbackFunction callback) {
        NavModule navModule = (NavModule) mFusionWebView.getExportModuleInstance(NavModule.class);
        if (navModule != null) {
            navModule.launchNav(obj, callback);
        }
    }

    @JsInterface({"chooseImage"})
    public void chooseImage(JSONObject obj, CallbackFunction callback) {
        ImageModule imageModule = (ImageModule) mFusionWebView.getExportModuleInstance(ImageModule.class);
        if (imageModule != null) {
            imageModule.chooseImage(obj, callback);
        }
    }

    @JsInterface({"showImageBrowser"})
    public void showImageBrowser(JSONObject obj, CallbackFunction callback) {
        ImageModule imageModule = (ImageModule) mFusionWebView.getExportModuleInstance(ImageModule.class);
        if (imageModule != null) {
            imageModule.showImageBrowser(obj, callback);
        }
    }

    @JsInterface({"launchScan"})
    public void launchScan(JSONObject obj, CallbackFunction callback) {
        ScanKitModule scanKitModule = (ScanKitModule) mFusionWebView.getExportModuleInstance(ScanKitModule.class);
        if (scanKitModule != null) {
            scanKitModule.launchScan(obj, callback);
        }
    }

    @JsInterface({"requestLogin"})
    public void requestLogin(JSONObject obj, CallbackFunction callback) {
        UserModule userModule = (UserModule) mFusionWebView.getExportModuleInstance(UserModule.class);
        if (userModule != null) {
            userModule.login(obj, callback);
        }
    }

    @JsInterface({"requestLogout"})
    public void requestLogout(JSONObject obj, CallbackFunction callback) {
        UserModule userModule = (UserModule) mFusionWebView.getExportModuleInstance(UserModule.class);
        if (userModule != null) {
            userModule.logout(obj, callback);
        }
    }

    @JsInterface({"phoneCall"})
    public void call(JSONObject obj, CallbackFunction callback) {
        PhoneCallModule callModule = (PhoneCallModule) mFusionWebView.getExportModuleInstance(PhoneCallModule.class);
        if (callModule != null) {
            callModule.call(obj, callback);
        }
    }

    @JsInterface({"openSystemSetting"})
    public void openSystemSetting(JSONObject obj, CallbackFunction callback) {
        // Opens the system permission page for coarse location. The page's outcome is turned into
        // {"status":1} or {"status":0} for the web callback.
        XXPermissions.startPermissionActivity(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, new OnPermissionPageCallback() {

            @Override
            public void onGranted() {
                Map<String, Object> paraMap = new HashMap<>();
                paraMap.put("status", 1);
                callback.onCallBack(new JSONObject(paraMap));
                //授权成功之后, 重新获取位置信息
                CFLocationManager.getInstance().reqLocationOnceAndSave(null);
            }

            @Override
            public void onDenied() {
                OnPermissionPageCallback.super.onDenied();
                Map<String, Object> paraMap = new HashMap<>();
                paraMap.put("status", 0);
                callback.onCallBack(new JSONObject(paraMap));
            }

        });
    }

    @JsInterface({"doReport"})
    public void doReport(JSONObject obj, CallbackFunction callback) {
        // optString yields "" for an absent field, so a report is sent even with an empty type and
        // empty data. No reply reaches the callback.
        SecurityWrapper.doReport(obj.optString("eventType"), obj.optString("eventData"));
    }

    @JsInterface({"finishCancellation"})
    public void finishCancellation(JSONObject obj, CallbackFunction callback) {
        String isNeedLogin = obj.optString("isNeedLogin");
        // optString also turns a numeric 1 into "1", so both {"isNeedLogin":1} and
        // {"isNeedLogin":"1"} start login. Any other value does nothing and leaves the callback
        // unanswered.
        if("1".equals(isNeedLogin)) {
            UserModule userModule = (UserModule) mFusionWebView.getExportModuleInstance(UserModule.class);
            if (userModule != null) {
                userModule.login(obj, callback);
            }
        }
    }

    @JsInterface({"showNativeBar"})
    public void showTitleBar(JSONObject obj, CallbackFunction callback) {
        getHybridContainer().getTitleBar().setVisibility(View.VISIBLE);
    }

    @JsInterface({"hideNativeBar"})
    public void hideTitleBar(JSONObject obj, CallbackFunction callback) {
        // Unlike INVISIBLE, GONE also frees the bar's layout space.
        getHybridContainer().getTitleBar().setVisibility(View.GONE);
    }

    @JsInterface({"openPage"})
    public void openPage(JSONObject obj, CallbackFunction callback) {
        String browserFlag = obj.optString("browser", "false");
        String url = obj.optString("url", "");
        if (TextUtils.equals(browserFlag, "true") || !EpowerBusinessAgent.checkWhiteUrl(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, FusionWebActivity.class);
            intent.putExtra("url", url);
            mContext.startActivity(intent);
        }
        // The callback is answered right after the activity is started, not when that page closes.
        if (callback != null) {
            callback.onCallBack(new JSONObject());
        }
    }

    @JsInterface({"closePage", "web_page_close", "page_close"})
    public void closeContainerActivity(JSONObject obj, CallbackFunction callback) {
        // The activity is finished before the callback and the broadcast. The local
        // "web_activity_close" broadcast lets other receivers in the process react to the page
        // closing.
        finish(obj, callback);
        if (callback != null) {
            callback.onCallBack(new JSONObject());
        }
        Intent intent = new Intent("web_activity_close");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void finish(JSONObject obj, CallbackFunction callback) {
        if (obj != null) {
            // With arguments, the result code defaults to RESULT_CANCELED and the whole argument
            // object is returned as a JSON string under "data". For example,
            // {"resultCode":-1,"id":3} yields RESULT_OK with that text. A null object finishes the
            // activity without setting a result.
            int resultCode = obj.optInt("resultCode", Activity.RESULT_CANCELED);
            Intent intent = new Intent();
            intent.putExtra("data", obj.toString());
            mContext.setResult(resultCode, intent);
        }
        mContext.finish();
    }

    @JsInterface({"refreshPage", "page_refresh"})
    public void refreshPage(JSONObject obj, CallbackFunction callback) {
        if (mFusionWebView != null) {
            // reload repeats the current page load, and the callback then gets an empty object at
            // once, not after loading finishes.
            mFusionWebView.reload();
        }
        if (callback != null) {
            callback.onCallBack(new JSONObject());
        }
    }

    @JsInterface({"modifyPhone"})
    public void modifyPhone(JSONObject obj, CallbackFunction callback) {
        // A successful phone change logs the user out; cancelling does nothing, and the web
        // callback is never answered.
        OneLoginFacade.getAction().go2ChangePhone(mFusionWebView.getContext(), new LoginListeners.SetCellListener() {
            @Override
            public void onSuccess(Activity activity) {
                LoginController.getInstance().logout(mFusionWebView.getContext());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @JsInterface({"modifyPassword"})
    public void modifyPassword(JSONObject obj, CallbackFunction callback) {
        // Same flow as modifyPhone: logout on success, nothing on cancel.
        OneLoginFacade.getAction().go2ModifyPassword(mFusionWebView.getContext(), new LoginListeners.ModifyPasswordListener() {
            @Override
            public void onSuccess(Activity activity) {
                LoginController.getInstance().logout(mFusionWebView.getContext());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @JsInterface({"showAuthority"})
    public void showAuthority(JSONObject obj, CallbackFunction callback) {
        // Started from the web view's context, and PermissionListActivity receives no extras.
        mFusionWebView.getContext().startActivity(new Intent(mFusionWebView.getContext(), PermissionListActivity.class));
    }

    @JsInterface({"showLegalNoticePopup"})
    public void showLegalNoticePopup(JSONObject obj, CallbackFunction callback) {
        PrivacyUtils.callShowPrivacyFromBridge(mFusionWebView, obj, callback);
    }

    @JsInterface({"showPrivacy"})
    public void showPrivacy(JSONObject obj, CallbackFunction callback) {
        // showLegalNoticePopup and showPrivacy run identical code, so both bridge names behave the
        // same.
        PrivacyUtils.callShowPrivacyFromBridge(mFusionWebView, obj, callback);
    }

    /**
     * 调用LC SDK播放视频
     */
    @JsInterface({"playLCVideo"})
    public void playLCVideo(JSONObject obj, CallbackFunction callback) {
        // Each of the four fields falls back to "" when absent, so a partial request still reaches
        // toLCPlay.
        LCSDKUtils.toLCPlay(mFusionWebView.getActivity(), obj.optString("account"), obj.optString("token"), obj.optString("deviceId"), obj.optString("channelId"));
    }

    @JsInterface({"getStatusBarHeight"})
    public void getStatusBarHeight(JSONObject obj, CallbackFunction callback) {
        // The height is passed to the callback as a raw value, not wrapped in a JSON object.
        callback.onCallBack(UIUtils.getStatusBarHeight(getActivity()));
    }

    /**
     * 显示入口
     */
    @JsInterface({"showEntrance"})
    public void showEntrance(JSONObject obj, CallbackFunction callback) {
        ShareModule shareModule = (ShareModule) mFusionWebView.getExportModuleInstance(ShareModule.class);
        if (shareModule != null) {
            shareModule.showEntrance(obj, callback);
        }
    }

    @JsInterface({"isNotificationEnabled"})
    public void isNotificationEnabled(JSONObject obj, CallbackFunction callback) {
        // Uses the application context, so the answer does not depend on the hosting activity. The
        // callback gets a bare boolean.
        boolean isOpened = NotificationManagerCompat.from(BaseApplication.getAppContext().getApplicationContext()).areNotificationsEnabled();
        callback.onCallBack(isOpened);
    }

    @JsInterface({"openPushSetting"})
    public void openPushSetting(JSONObject obj, CallbackFunction callback) {
        // From API 26 the app's notification settings page opens directly, while older systems get
        // the general app details page. NEW_TASK is needed on both paths because the intent starts
        // from the application context, not an activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, BaseApplication.getAppContext().getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, BaseApplication.getAppContext().getApplicationInfo().uid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getAppContext().startActivity(intent);
        } else {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", BaseApplication.getAppContext().getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getAppContext().startActivity(intent);
        }
    }

    @JsInterface({"refreshBadge"})
    public void refreshBadge(JSONObject obj, CallbackFunction callback) {
        // optInt gives 0 when "badgesize" is missing or not a number. Both badge calls share one
        // try, so an exception in the first skips the second.
        int badgeSize = obj.optInt("badgesize");
        try {
            BadgerUtils.setBadgeOfHuaWei(getActivity(), badgeSize);
            BadgerUtils.setBadgeOfVIVO(getActivity(),badgeSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JsInterface({"clearCache"})
    public void clearCache(JSONObject obj, CallbackFunction callback) {
        // clearCache(true) also deletes disk files. WebStorage and CookieManager are process-wide,
        // so storage and cookies are cleared for every WebView in the app, not just this one.
        // Passing null to removeAllCookies means no completion notice, and no reply reaches the
        // callback.
        mFusionWebView.clearCache(true);
        mFusionWebView.clearHistory();
        mFusionWebView.clearFormData();
        WebStorage.getInstance().deleteAllData();
        CookieManager.getInstance().removeAllCookies(null);
    }
}
