/*
 * Reports whether any network is connected, and lets a caller hear when connectivity returns. At
 * most one receiver is held in a static field shared by all contexts. registerReceiver creates and
 * registers one only when none exists. unregisterReceiver removes it and clears the field, so a
 * later registerReceiver can build a new one. The receiver passes only "network on" changes on to
 * the callback, as onNet.
 */
package com.didi.security.device;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class TokenStatUtils {
    /**
     * A null context or null ConnectivityManager counts as available; otherwise returns true as
     * soon as any network reports CONNECTED, and false when none does or the list is null.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx == null) {
            return true;
        }
        ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return true;
        }
        NetworkInfo[] info = mgr.getAllNetworkInfo();
        if (info != null) {
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void registerReceiver(final Context ctx, final callback callback) {
        if (ctx == null) {
            Log.e("WSGLOG", "registerReceiver ctx == null   ");
            return;
        }
        try {
            // While a receiver exists, further calls do nothing, so the first call's callback
            // stays the one that gets onNet.
            if (myReceiver == null) {
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                myReceiver = new TokenConnectionChangeReceiver() {
                    @Override
                    public void changeNetStatus(boolean isNetOn) {
                        // Calls with false are ignored; the callback hears only that the network
                        // is back.
                        if (isNetOn) {
                            callback.onNet();
                        }
                    }
                };
                ctx.registerReceiver(myReceiver, intentFilter);
            }
        } catch (Throwable e) {
        }
    }

    public static void unregisterReceiver(Context ctx) {
        if (ctx == null) {
            Log.e("DeviceToken", "unregisterReceiver ctx == null   ");
            return;
        }
        try {
            // Clearing the field after unregistering lets the next registerReceiver make and
            // register a fresh receiver.
            if (myReceiver != null) {
                ctx.unregisterReceiver(myReceiver);
                myReceiver = null;
            }
        } catch (Throwable e) {
            Log.e("DeviceToken", "unregisterReceiver error  " + e);
        }
    }

    private static TokenConnectionChangeReceiver myReceiver;

    public interface callback {
        void onNet();
    }
}
