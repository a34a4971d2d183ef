/*
 * Lets a web page start a phone call. call stores the number and call type in fields, then calls
 * at once if CALL_PHONE is already granted, or requests that permission through
 * InlineActivityResult and continues in the result callback. phoneCall reads those fields, so it
 * uses whatever the latest call stored. The page receives status 1 just before the call intent
 * starts, or status 0 when permission is denied.
 */
package com.weltetor.epower.hybrid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.didi.commoninterfacelib.permission.PermissionUtil;
import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.weltetor.epower.foundation.inlineactivityresult.InlineActivityResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneCallModule extends BaseHybridModule {

    /**
     * A value of 1 calls directly with ACTION_CALL, and any other value opens the dialer with the
     * number filled in through ACTION_DIAL.
     */
    private int callType;
    private String phone;
    private final Activity mContext;
    public static final int REQUEST_CALL_PHONE = 103;

    public PhoneCallModule(HybridableContainer hybridableContainer) {
        super(hybridableContainer);
        // The activity is captured once at construction and reused for every permission request
        // and intent.
        mContext = hybridableContainer.getActivity();
    }

    @JsInterface("phoneCall")
    public void call(JSONObject data, CallbackFunction callbackFunction) {
        phone = data.optString("phone", "");
        // Type defaults to 1, so a page that omits it gets a direct call. Phone defaults to an
        // empty string, which gives the URI "tel:".
        callType = data.optInt("type",1);
        // With any other activity type nothing is requested and the page gets no reply.
        if(mContext instanceof FragmentActivity){
            Map<String, Object> resp = new HashMap<>();
            FragmentActivity activity = (FragmentActivity) this.mContext;
            if(PermissionUtil.checkPermissionAllGranted(activity,
                    new String[]{Manifest.permission.CALL_PHONE})){
                // The reply is sent before the call intent is started.
                resp.put("status",1);
                callbackFunction.onCallBack(new JSONObject(resp));
                phoneCall();
            }else{
                InlineActivityResult.init(activity)
                        .requestPermissions(
                                new String[]{Manifest.permission.CALL_PHONE},
                                REQUEST_CALL_PHONE,
                                (requestCode, permissions, grantResults) -> {
                                    if (requestCode != REQUEST_CALL_PHONE) {
                                        return;
                                    }
                                    if (permissions.length <= 0) {
                                        return;
                                    }
                                    // Only the first grant result is read, and it is CALL_PHONE
                                    // because that is the only permission requested.
                                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                        resp.put("status",1);
                                        callbackFunction.onCallBack(new JSONObject(resp));
                                        phoneCall();
                                    } else {
                                        resp.put("status",0);
                                        callbackFunction.onCallBack(new JSONObject(resp));
                                    }
                                });
            }
        }
    }

    private void phoneCall(){
        FragmentActivity activity = (FragmentActivity) this.mContext;
        // Example: type 2 with phone 123 builds an ACTION_DIAL intent for tel:123.
        Intent intent = new Intent(callType==1 ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        activity.startActivity(intent);
    }
}
