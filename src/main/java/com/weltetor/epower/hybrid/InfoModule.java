/*
 * Bridges location and account queries from hybrid web pages to native code, replying through each
 * call's CallbackFunction with a JSON object. Location requests without an activity answer at once
 * from the values CFLocationManager already holds. With an activity they check location
 * permission, request it through InlineActivityResult if it is missing, and then ask
 * CFLocationManager for one fresh fix. While the permission prompt is open, a delayed runnable
 * posted on the shared handler shows a tip on the container's activity, and the permission
 * callback cancels that runnable and hides the tip.
 */
package com.weltetor.epower.hybrid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.didi.sdk.util.SystemUtil;
import com.weltetor.epower.api.modal.CityBean;
import com.weltetor.epower.foundation.LocationPermissionHandler;
import com.weltetor.epower.foundation.inlineactivityresult.InlineActivityResult;
import com.weltetor.epower.foundation.utils.AppPermissionUtil;
import com.weltetor.epower.location.CFLocationManager;
import com.weltetor.epower.login.LoginController;
import com.garmetro.garvilix.hybrid.module.AbstractHybridModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InfoModule extends AbstractHybridModule {

    private HybridableContainer mContainer;
    /**
     * Request code passed to the permission request and checked again in its result callback, so
     * results for other codes are ignored.
     */
    final int REQUEST_LOCATION_RESULT = 103;
    /**
     * Created on the thread that builds the module, so the delayed tip runnable runs on that
     * thread's looper.
     */
    Handler handler = new Handler();

    public InfoModule(HybridableContainer hybridableContainer) {
        super(hybridableContainer);
        this.mContainer = hybridableContainer;
    }

    @JsInterface("getLocationInfo")
    public void getLocationInfo(JSONObject data, CallbackFunction callbackFunction) {
        // Passes a null activity, so this entry always takes the cached-value path below and never
        // prompts for permission.
        getLocationInfo(data, callbackFunction, null);
    }

    @JsInterface("getLocationInfo")
    public void getLocationInfo(JSONObject data, CallbackFunction callbackFunction, Activity context) {
        // Without an activity no permission can be requested, so the reply carries the last
        // latitude, longitude and city id stored in CFLocationManager, with no status key.
        if (context == null) {
            Map<String, Object> resp = new HashMap<>();
            resp.put("lat", CFLocationManager.getInstance().getLatitude());
            resp.put("lng", CFLocationManager.getInstance().getLongitude());
            resp.put("city_id", CFLocationManager.getInstance().getCityId());
            callbackFunction.onCallBack(new JSONObject(resp));
            return;
        }
        // 首先判断是否获取了权限，没获取，则拉权限页面
        boolean result = AppPermissionUtil.isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (result) {
            doGetLocation(callbackFunction, context);
        } else {
            // InlineActivityResult needs a FragmentActivity, and any other Activity makes this
            // cast throw.
            FragmentActivity activity = (FragmentActivity) context;
            // 判断是否允许再次提示
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            if (shouldShowRationale) {
                Map<String, Object> resp = new HashMap<>();
                resp.put("error_info", "context is not instance of FragmentActivity");
                callbackFunction.onCallBack(new JSONObject(resp));
                return;
            } else {
                // The tip appears only if the permission result has not arrived within 500 ms,
                // because the result callback removes the runnable, so a quick answer never shows
                // it.
                handler.postDelayed(showPermissionTipRunnable, 500L);
                InlineActivityResult.init(activity).requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_LOCATION_RESULT,
                        (requestCode, permissions, grantResults) -> {
                            handler.removeCallbacks(showPermissionTipRunnable);
                            if (activity instanceof LocationPermissionHandler) {
                                ((LocationPermissionHandler) activity).hidePermissionTips();
                            }

                            if (requestCode != REQUEST_LOCATION_RESULT) {
                                return;
                            }

                            if (permissions.length <= 0) {
                                return;
                            }

                            // Only the first result, for fine location, decides: a grant leads to
                            // a fresh fix, and otherwise the page gets status 0.
                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                doGetLocation(callbackFunction, activity);
                            } else {
                                Map<String, Object> resp = new HashMap<>();
                                resp.put("status", 0);
                                callbackFunction.onCallBack(new JSONObject(resp));
                            }
                        });
            }
        }
    }

    /**
     * Requests a single location fix and replies asynchronously: status 1 with lat, lng and city
     * id on success, status -1 on error.
     */
    private void doGetLocation(CallbackFunction callbackFunction, Context context) {
        CFLocationManager.getInstance().reqLocationOnceAndSave(new CFLocationManager.CFLocationListener() {
            @Override
            public void onLBSGet(CityBean loc) {
                Map<String, Object> resp = new HashMap<>();
                resp.put("lat", loc.lat);
                resp.put("lng", loc.lng);
                // city_id is read from CFLocationManager, not from the returned CityBean.
                resp.put("city_id", CFLocationManager.getInstance().getCityId());
                resp.put("status", 1);
                callbackFunction.onCallBack(new JSONObject(resp));
            }

            @Override
            public void onLBSGetError() {
                Map<String, Object> resp = new HashMap<>();
                resp.put("status", -1);
                callbackFunction.onCallBack(new JSONObject(resp));
            }
        });
    }

    @JsInterface("getUserInfo")
    public void getUserInfo(JSONObject data, CallbackFunction callbackFunction) {
        // Replies synchronously with the logged-in phone, ticket and uid from LoginController plus
        // the device id from SystemUtil.
        Map<String, Object> resp = new HashMap<>();
        resp.put("phone", LoginController.getInstance().getPhone());
        resp.put("ticket", LoginController.getInstance().getTicket());
        resp.put("uid", LoginController.getInstance().getUid());
        resp.put("deviceId", SystemUtil.getIMEI());
        callbackFunction.onCallBack(new JSONObject(resp));
    }

    /**
     * Uses the container's current activity, not the one passed to getLocationInfo, and shows the
     * tip only when that activity implements LocationPermissionHandler.
     */
    private Runnable showPermissionTipRunnable = new Runnable() {
        @Override
        public void run() {
            FragmentActivity activity = (FragmentActivity) mContainer.getActivity();
            if (activity instanceof LocationPermissionHandler) {
                ((LocationPermissionHandler) activity).showPermissionTips();
            }
        }
    };
}
