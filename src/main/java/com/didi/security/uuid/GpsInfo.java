/*
 * Formats the location SDK's last known location as one comma-separated line, with an empty string
 * when no location exists or the lookup throws, and null when no context is given.
 */
package com.didi.security.uuid;

import android.content.Context;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;

public class GpsInfo {
    public String getGpsInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            DIDILocation location = DIDILocationManager.getInstance(context).getLastKnownLocation();
            StringBuilder sb = new StringBuilder();
            // With no known location the builder stays empty and "" is returned.
            if (location != null) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                double altitude = location.getAltitude();
                double bearing = location.getBearing();
                double speed = location.getSpeed();
                double accuracy = location.getAccuracy();
                long time = location.getTime();
                int mockGps = location.isMockGps();
                sb.append(longitude);
                sb.append(',');
                sb.append(latitude);
                sb.append(',');
                sb.append(altitude);
                sb.append(',');
                sb.append(bearing);
                sb.append(',');
                sb.append(speed);
                sb.append(',');
                sb.append(accuracy);
                sb.append(',');
                sb.append(time);
                sb.append(',');
                // The mock flag becomes M when isMockGps is positive and N otherwise. For example,
                // longitude 1.5, latitude 2.5, altitude 0.0, bearing 90.0, speed 0.0, accuracy
                // 10.0, time 1000, not mocked gives "1.5,2.5,0.0,90.0,0.0,10.0,1000,N".
                if (mockGps > 0) {
                    sb.append('M');
                } else {
                    sb.append('N');
                }

                String provider = location.getProvider();
                // The provider is added as a ninth field only when it is non-null, so a line has
                // either eight or nine fields.
                if (provider != null) {
                    sb.append(',');
                    sb.append(provider);
                }
            }

            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return "";
    }
}
