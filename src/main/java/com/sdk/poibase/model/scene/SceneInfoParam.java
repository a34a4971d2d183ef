/*
 * Holds the inputs for a scene-info request and turns them into two maps. getParamMap adds query
 * parameters to those from getCommonParam, and getBodyMap encodes the start and destination POIs
 * as JSON strings. getParamMap writes defaults back into channel and departureTime, so after the
 * first call those fields keep the filled-in values. Other optional fields are sent only when
 * non-empty or greater than zero.
 */
package com.sdk.poibase.model.scene;

import android.content.Context;
import android.text.TextUtils;

import com.didi.sdk.util.SystemUtil;
import com.sdk.poibase.CommonParam;
import com.sdk.poibase.model.RpcPoiBaseInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneInfoParam extends CommonParam {
        public static final String SCENE_POI_DETAIL = "poi_detail";
        public static final String SCENE_DIDIRGEO = "didirgeo";
        public static final String BUBBLE_PAGE = "bubble_page";
        public static final String SCENE_SEND_PASSENGER_AOI = "send_passenger_aoi";
        public static final String SCENE_NA_NETCAR_RIDE_FIRST_PAGE = "na_netcar_ride_first_page";
        public RpcPoiBaseInfo destPoi;
        public RpcPoiBaseInfo startPoi;
        public String requestScene;
        public long departureTime;
        public int topList;
        public int isNeedCommon;
        public String orderID;
        public String passengerId;
        public String channel;
        public String poiIds;

        public Map<String, Object> getParamMap(Context context) {
                Map<String, Object> param = getCommonParam(context);
                param.put("api_version", "1.0.1");
                if (!TextUtils.isEmpty(passengerId)) {
                        param.put("passenger_id", passengerId);
                }

                // user_id prefers the inherited userId and falls back to passengerId; when both
                // are empty no user_id is sent.
                if (!TextUtils.isEmpty(userId)) {
                        param.put("user_id", userId);
                } else {
                        if (!TextUtils.isEmpty(passengerId)) {
                                param.put("user_id", passengerId);
                        }
                }

                // An empty channel is replaced by SystemUtil.getChannelId() and stored in the
                // field; if that is empty too, the key is left out.
                channel = TextUtils.isEmpty(channel) ? SystemUtil.getChannelId() : channel;
                if (!TextUtils.isEmpty(channel)) {
                        param.put("channel", channel);
                }

                if (!TextUtils.isEmpty(requestScene)) {
                        param.put("request_scene", requestScene);
                }

                // A zero or negative time becomes the current time in milliseconds and is stored.
                // For example, departureTime 0 sends the clock value of the first call, and later
                // calls send that same stored value.
                departureTime = departureTime > 0 ? departureTime : System.currentTimeMillis();
                if (departureTime > 0) {
                        param.put("departure_time", departureTime);
                }

                // top_list and is_need_common are sent only when greater than zero, so zero and
                // negative values count as unset.
                if (topList > 0) {
                        param.put("top_list", topList);
                }

                if (isNeedCommon > 0) {
                        param.put("is_need_common", isNeedCommon);
                }

                if (!TextUtils.isEmpty(orderID)) {
                        param.put("order_id", orderID);
                }

                // poiIds goes out as one string under the singular key poi_id.
                if (!TextUtils.isEmpty(poiIds)) {
                        param.put("poi_id", poiIds);
                }

                return param;
        }

        public HashMap<String, Object> getBodyMap() {
                HashMap<String, Object> param = new HashMap<>();
                // Each POI is sent as a JSON string, not a nested object.
                param.put("start_poi", generateBasePoiJson(startPoi));
                param.put("dest_poi", generateBasePoiJson(destPoi));
                return param;
        }

        /**
         * Builds an object with poi_id, lng, lat and displayname. A null poi yields an empty JSON
         * object, and a JSONException makes the method return an empty string instead of partial
         * JSON.
         */
        private String generateBasePoiJson(RpcPoiBaseInfo poi) {
                JSONObject json = new JSONObject();
                try {
                        if (poi != null) {
                                json.put("poi_id", poi.poi_id);
                                json.put("lng", poi.lng);
                                json.put("lat", poi.lat);
                                json.put("displayname", poi.displayname);
                        }
                } catch (JSONException e) {
                        return "";
                }
                return json.toString();
        }
}
