package com.didi.security.wireless.adapter;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the security SDK's entry (stubs/, see README). Its native core and its risk server
 * are not here: it keeps the user mode (COM once the user has agreed to the privacy terms, else
 * UNCOM), starts once, telling the app's ISecurityInfo onInit(0), and records each report in the
 * log with the mode and the signed-in uid.
 */
public final class SecurityWrapper {

    private static final String TAG = "SecurityWrapper";

    /** COM: the user agreed, the SDK may collect; UNCOM: it may not. */
    public enum uMode {
        COM, UNCOM
    }

    private static volatile uMode sMode = uMode.UNCOM;
    private static volatile ISecurityInfo sInfo;

    private SecurityWrapper() {
    }

    public static void setUserMode(Context context, uMode mode) {
        sMode = mode == null ? uMode.UNCOM : mode;
        Log.d(TAG, "user mode " + sMode);
    }

    public static void doInit(Context context, ISecurityInfo info) {
        synchronized (SecurityWrapper.class) {
            if (sInfo != null) {
                sInfo = info;
                return;
            }
            sInfo = info;
        }
        Log.d(TAG, "init in mode " + sMode);
        if (info != null) {
            info.onInit(0);
        }
    }

    public static void doReport(String eventType, String eventData) {
        ISecurityInfo info = sInfo;
        String uid = info == null ? null : info.getUid();
        Log.i(TAG, "report mode=" + sMode + " uid=" + uid + " type=" + eventType + " data=" + eventData);
    }
}
