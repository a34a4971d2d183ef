package com.didichuxing.bigdata.dp.locsdk;

/**
 * Stand-in for the DiDi location SDK's listener (stubs/, see README).
 */
public interface DIDILocationListener {

    void onLocationChanged(DIDILocation location);

    void onStatusUpdate(String name, int status, String desc);

    void onLocationError(int errNo, ErrInfo errInfo);
}
