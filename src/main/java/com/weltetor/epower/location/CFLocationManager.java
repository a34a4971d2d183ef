/*
 * Gets one location fix, stores its latitude and longitude in the "loc_pref" preferences, and asks
 * the LBS service which city the fix lies in. On a usable reply it stores the city id and passes
 * the city, carrying the device's coordinates, to the listener. Any failure of the fix or the
 * lookup calls onLBSGetError instead. The getters read only the stored values, so before the first
 * fix they return 0, 0 and -1. A null listener is allowed: the values are still saved.
 */
package com.weltetor.epower.location;

import com.didi.sdk.util.SingletonHolder;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationListener;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;
import com.didichuxing.foundation.rpc.RpcService;
import com.weltetor.epower.foundation.storage.BasePreferences;
import com.weltetor.epower.api.modal.CityBean;
import com.weltetor.epower.foundation.BaseApplication;
import com.weltetor.epower.net.HttpServiceFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class CFLocationManager {

    private static final String LOC_APP_KEY = "didi.garvilix";

    private static final String LOC_LAT = "loc_lat";
    private static final String LOC_LNG = "loc_lng";
    private static final String LOC_CITY_ID = "loc_city_id";
    private final DIDILocationManager mLocationManager = DIDILocationManager.getInstance(BaseApplication.getAppContext());
    private final BasePreferences mLocPref = new BasePreferences() {
        @Override
        protected String getSpName() {
            return "loc_pref";
        }
    };

    private CFLocationManager() {

    }

    /**
     * Instances come from SingletonHolder keyed by this class, and callers share its preferences
     * and location manager.
     */
    public static CFLocationManager getInstance() {
        return SingletonHolder.getInstance(CFLocationManager.class);
    }

    public void reqLocationOnceAndSave(final CFLocationListener locationListener) {
        mLocationManager.requestLocationUpdateOnce(new DIDILocationListener() {
            @Override
            public void onLocationChanged(DIDILocation didiLocation) {
                //保存本地
                mLocPref.putDouble(LOC_LAT, didiLocation.getLatitude());
                mLocPref.putDouble(LOC_LNG, didiLocation.getLongitude());

                //请求定位接口
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("ttid", "driver");
                params.put("lng", didiLocation.getLongitude());
                params.put("lat", didiLocation.getLatitude());
                HttpServiceFactory.getService(LBSNetService.class).getLBSInfo(
                        params, new RpcService.Callback<RpcLBSResultWrapper>() {

                    @Override
                    public void onSuccess(RpcLBSResultWrapper rpcLBSResultWrapper) {
                        // Only the first non-null entry of a non-empty data list counts. A null
                        // wrapper, null or empty list, or null first item all go to onLBSGetError.
                        if (rpcLBSResultWrapper != null && rpcLBSResultWrapper.getData() != null && !rpcLBSResultWrapper.getData().isEmpty() && rpcLBSResultWrapper.getData().get(0) != null) {
                            CityBean lbsData = rpcLBSResultWrapper.getData().get(0);
                            //取didi定位的坐标作为定位结果的坐标
                            lbsData.lat = didiLocation.getLatitude();
                            lbsData.lng = didiLocation.getLongitude();
                            // A non-numeric city id throws here, before either listener method is
                            // called.
                            mLocPref.putInt(LOC_CITY_ID, Integer.parseInt(lbsData.getCityId()));
                            if (locationListener != null) {
                                locationListener.onLBSGet(lbsData);
                            }
                        } else {
                            if (locationListener != null) {
                                locationListener.onLBSGetError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        if (locationListener != null) {
                            locationListener.onLBSGetError();
                        }
                    }

                });
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {
                //不用实现
            }

            @Override
            public void onLocationError(int errNo, ErrInfo errInfo) {
                // A failed fix reports the same error callback as a failed lookup, and nothing is
                // saved.
                if (locationListener != null) {
                    locationListener.onLBSGetError();
                }
            }
        }, LOC_APP_KEY);
    }

    public double getLatitude() {
        return mLocPref.getDouble(LOC_LAT, 0);
    }

    public double getLongitude() {
        return mLocPref.getDouble(LOC_LNG, 0);
    }

    public int getCityId() {
        return mLocPref.getInt(LOC_CITY_ID, -1);
    }

    public interface CFLocationListener {
        void onLBSGet(CityBean lbsData);

        void onLBSGetError();
    }
}
