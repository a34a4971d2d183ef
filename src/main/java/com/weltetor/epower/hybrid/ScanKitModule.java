/*
 * Starts a scan through ScanUtil on the container's activity and sends the scanned text back to
 * the page in a JSON reply built by sendBack.
 */
package com.weltetor.epower.hybrid;

import android.app.Activity;
import android.text.TextUtils;

import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.weltetor.epower.scan.ScanUtil;
import com.garmetro.garvilix.hybrid.module.AbstractHybridModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScanKitModule extends AbstractHybridModule {

    private Activity mActivity;

    public ScanKitModule(HybridableContainer hybridableContainer) {
        super(hybridableContainer);
        mActivity = hybridableContainer.getActivity();
    }

    public void launchScan(JSONObject data, CallbackFunction callbackFunction) {
        ScanUtil.startScan(mActivity, scanResult -> {
            sendBack(scanResult, callbackFunction);
        });
    }

    /**
     * err is always 0, and ret is added only for a non-empty result, so an empty or null scan
     * yields just {"err":0}. Exceptions while building or sending the reply are printed and
     * swallowed.
     */
    private void sendBack(String param, CallbackFunction callbackFunction) {
        try {
            Map<String, Object> resp = new HashMap<>();
            resp.put("err", 0);
            if (param != null && !TextUtils.isEmpty(param)) {
                resp.put("ret", param);
            }
            callbackFunction.onCallBack(new JSONObject(resp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
