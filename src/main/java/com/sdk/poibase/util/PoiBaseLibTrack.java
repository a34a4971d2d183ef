/*
 * Reports network outcomes of the POI library as OmegaSDK events. One event records a product id,
 * error code and interface type. The other records a failed HTTP request by name with a type code.
 */
package com.sdk.poibase.util;

import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.Map;

public class PoiBaseLibTrack {
    public static final int NETWORK_INTERFACE_REC = 1;
    public static final int NETWORK_INTERFACE_SUG = 2;
    private static final String NETWORK_STATE_EVENT = "tech_map_network_interface_state";
    private static final String TAG = "PoiBaseLibTrack";

    public static void trackNetWorkStateEvent(String key, int product_id, int error, int network_interface_type) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("product_id", product_id);
        dataMap.put("error_code", error);
        dataMap.put("network_interface_type", network_interface_type);
        OmegaSDK.trackEvent(NETWORK_STATE_EVENT, dataMap);
    }

    public static void trackNetWorkEvent(String key, boolean hasType, int type, Exception e) {
        // With hasType set, a type of 0 sends no event. Without it, the type comes from the
        // exception: 1 when NetUtils.isNetException reports a network exception, otherwise 2.
        if (hasType && type == 0) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("name", key);
        if (hasType) {
            map.put("type", type);
        } else {
            map.put("type", NetUtils.isNetException(e) ? 1 : 2);
        }
        OmegaSDK.trackEvent("tech_map_http_res_fail", map);
    }
}
