/*
 * Static helpers for the POI library. A send-history switch combines an in-memory flag with a
 * persisted boolean. Other helpers format millisecond durations as seconds, map network exceptions
 * to negative codes, and read the last known and recent locations from the location SDK. The
 * in-memory flag starts true and is not persisted, so setAllowSendHistory(false) turns support off
 * for the process whatever the store holds.
 */
package com.sdk.poibase.util;

import android.content.Context;
import android.text.TextUtils;

import com.didi.sdk.util.collection.CollectionUtil;
import com.didichuxing.bigdata.dp.locsdk.DIDILocBusinessHelper;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sdk.poibase.PoiBaseBamaiLog;
import com.sdk.poibase.model.RpcPoiBaseInfo;

import java.util.List;

public class PoiBaseLibCommonUtil {
    public static final String SUPPORT_SEND_HISTORY_KEY = "map_support_send_history_key";
    private static boolean isAllowSendHistory = true;

    public static void setAllowSendHistory(boolean isAllow) {
        isAllowSendHistory = isAllow;
    }

    /**
     * True only when context is non-null, the in-memory flag is on and the store holds true; a
     * missing key reads as false. The result is logged on every call.
     */
    public static boolean isSupportSendHistory(Context context) {
        boolean result = false;
        if (context != null && isAllowSendHistory) {
            result = MapPoiStoreWrapper
                    .getPoiStore(context)
                    .getBoolean(SUPPORT_SEND_HISTORY_KEY, false);
        }
        PoiBaseBamaiLog.d("PoiBaseLibCommonUtil", "isSupportHistory=" + result);
        return result;
    }

    /**
     * Persists through putAndSave; a null context skips both the log and the write.
     */
    public static void setSupportSendHistory(Context context, boolean result) {
        if (context != null) {
            PoiBaseBamaiLog.d("PoiBaseLibCommonUtil", " setSupportSendHistory =" + result);
            MapPoiStoreWrapper
                    .getPoiStore(context)
                    .putAndSave(SUPPORT_SEND_HISTORY_KEY, result);
        }
    }

    /**
     * Formats non-negative milliseconds as seconds with a three-digit fraction, padding the
     * remainder with zeros: 1005 gives 1.005, 50 gives 0.050 and 12345 gives 12.345.
     */
    public static String translateSecond(long interval) {
        long second = interval / 1000;
        long millSecond = interval % 1000;
        StringBuilder sb = new StringBuilder();
        sb.append(second);
        sb.append(".");

        if (millSecond < 10) {
            sb.append("00");
        } else if (millSecond < 100) {
            sb.append("0");
        }
        sb.append(millSecond);

        return sb.toString();
    }

    /**
     * Matches substrings of toString(), which holds the class name and message, in the order
     * shown, and the first match wins. For example, "java.net.SocketTimeoutException: timeout"
     * gives -5. Null input or no match gives -1.
     */
    public static int getExceptionType(Throwable e) {
        String exception = null;
        int type = -1;

        if (e != null) {
            exception = e.toString();
            if (!TextUtils.isEmpty(exception)) {
                if (exception.contains("ConnectException")) {
                    type = -4;
                } else if (exception.contains("SocketTimeoutException")) {
                    type = -5;
                } else if (exception.contains("UnknownHostException")) {
                    type = -6;
                } else if (exception.contains("UnknownServiceException")) {
                    type = -7;
                } else if (exception.contains("NoRouteToHostException")) {
                    type = -8;
                } else if (exception.contains("HttpRetryException")) {
                    type = -9;
                } else if (exception.contains("PortUnreachableException")) {
                    type = -10;
                } else if (exception.contains("SocketException")) {
                    type = -11;
                }
            }
        }

        return type;
    }

    /**
     * Returns null when the SDK has no last known fix; otherwise only lat and lng are set on the
     * new base info.
     */
    public static RpcPoiBaseInfo getLocation(Context context) {
        RpcPoiBaseInfo baseInfo = null;
        DIDILocation location =
                DIDILocationManager.getInstance(context).getLastKnownLocation();

        if (location != null) {
            baseInfo = new RpcPoiBaseInfo();
            baseInfo.lat = location.getLatitude();
            baseInfo.lng = location.getLongitude();
        }
        return baseInfo;
    }

    /**
     * Asks the location helper for recent locations with a count of 10 and returns them as a JSON
     * array string. Each entry holds accuracy, provider, timestamp, longitude and latitude.
     * Returns an empty string when the list is null or empty.
     */
    public static String getLatestLocation() {
        List<DIDILocation> locationList = DIDILocBusinessHelper.getInstance().getRecentLocations(10);
        if (CollectionUtil.isEmpty(locationList)) {
            return "";
        }

        JsonArray arrayInfo = new JsonArray();
        for (DIDILocation location : locationList) {
            JsonObject itemInfo = new JsonObject();
            itemInfo.addProperty("loc_accuracy", location.getAccuracy());
            itemInfo.addProperty("loc_provider", location.getProvider());
            itemInfo.addProperty("loc_timestamp", location.getTime());
            itemInfo.addProperty("dlng", location.getLongitude());
            itemInfo.addProperty("dlat", location.getLatitude());
            arrayInfo.add(itemInfo);
        }
        return String.valueOf(arrayInfo);
    }
}
