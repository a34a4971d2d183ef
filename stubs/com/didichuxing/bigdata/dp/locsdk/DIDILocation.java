package com.didichuxing.bigdata.dp.locsdk;

import android.location.Location;

/**
 * Stand-in for the DiDi location SDK's fix (stubs/, see README): a fix from the system location
 * service.
 */
public class DIDILocation {

    private final Location mLocation;

    DIDILocation(Location location) {
        mLocation = location;
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }
}
