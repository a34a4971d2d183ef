package com.didichuxing.bigdata.dp.locsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DiDi location SDK (stubs/, see README): hands on to the system
 * LocationManager. A one-shot request listens to the enabled GPS and network providers and
 * reports the first fix; without the location permission, with no provider enabled, or with no
 * fix within TIMEOUT_MS it reports an error instead.
 */
public final class DIDILocationManager {

    private static final int ERR_NO_PERMISSION = 101;
    private static final int ERR_NO_PROVIDER = 102;
    private static final int ERR_TIMEOUT = 103;
    private static final long TIMEOUT_MS = 30_000;

    private static DIDILocationManager sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    private DIDILocationManager(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized DIDILocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DIDILocationManager(context);
        }
        return sInstance;
    }

    /** Reports one fix (or one error) to the listener, on the main thread. The app key is the caller's id. */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdateOnce(DIDILocationListener listener, String appKey) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mMain.post(() -> listener.onLocationError(ERR_NO_PERMISSION, new ErrInfo(ERR_NO_PERMISSION, "no location permission")));
            return;
        }
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            mMain.post(() -> listener.onLocationError(ERR_NO_PROVIDER, new ErrInfo(ERR_NO_PROVIDER, "location is off")));
            return;
        }
        OneShot oneShot = new OneShot(listener);
        for (String provider : providers) {
            mLocationManager.requestLocationUpdates(provider, 0, 0, oneShot, Looper.getMainLooper());
        }
        mMain.postDelayed(oneShot.timeout, TIMEOUT_MS);
    }

    /** Listens until the first fix or the time-out, whichever comes first, then stops. */
    private final class OneShot implements LocationListener {
        private final DIDILocationListener mListener;
        private boolean mDone;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (finish()) {
                    mListener.onLocationError(ERR_TIMEOUT, new ErrInfo(ERR_TIMEOUT, "no fix in time"));
                }
            }
        };

        OneShot(DIDILocationListener listener) {
            mListener = listener;
        }

        private boolean finish() {
            if (mDone) {
                return false;
            }
            mDone = true;
            mLocationManager.removeUpdates(this);
            mMain.removeCallbacks(timeout);
            return true;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (finish()) {
                mListener.onLocationChanged(new DIDILocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            mListener.onStatusUpdate(provider, status, null);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
