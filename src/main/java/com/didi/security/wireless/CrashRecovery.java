/*
 * Detects repeated early crashes by counting app starts in private shared preferences. Each check
 * raises the counter and schedules its removal 5 seconds later on the main looper, so only starts
 * that die within that window add up. When a check finds five or more, it clears the stored
 * "wsg_conf" entry and the downgrade Apollo file, resets the counter, and reports the count as an
 * event 5 seconds later. For example, five starts that each crash within 5 seconds leave the
 * counter at 5, so the sixth start triggers the clearing.
 */
package com.didi.security.wireless;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.Map;

public class CrashRecovery {
    /**
     * Static, so the clearing runs at most once per process, even across several CrashRecovery
     * instances.
     */
    private static volatile boolean cacheDeleted = false;
    private final String crash_record_sp = "wsg_crash_recovery";
    private final String crash_record_key = "wsg_crash_times";
    private SharedPreferences crashRecordSp = null;

    private Context context;

    public CrashRecovery(Context context) {
        this.context = context;
        crashRecordSp = getPreferences(context, crash_record_sp);
    }

    void check() {
        if (crashRecordSp == null) {
            return;
        }
        int crashTimes = crashRecordSp.getInt(crash_record_key, 0);
        if (crashTimes >= 5) {
            deleteCache();
            final int finalCrashTimes = crashTimes;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> map = new HashMap<>();
                    map.put("crash_times", finalCrashTimes);
                    OmegaSDK.trackEvent("tech_wsg_crash_recovery", map);
                }
            }, 5000L);
        } else {
            // commit() writes synchronously, so the raised count reaches storage before a crash
            // that may follow moments later.
            crashRecordSp.edit().putInt(crash_record_key, crashTimes + 1).commit();
            // surviving the delay resets the crash counter
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    crashRecordSp.edit().remove(crash_record_key).commit();
                }
            }, 5000L);
        }
    }

    void deleteCache() {
        if (cacheDeleted) return;
        deleteWsgConfig(context);
        DowngradeApolloHelper.deleteDowngradeApolloConfig(context);
        if (crashRecordSp != null) {
            crashRecordSp.edit().remove(crash_record_key).commit();
        }
        cacheDeleted = true;
    }

    private void deleteWsgConfig(Context context) {

        SharedPreferences sp = getPreferences(context, "wsgsdk");
        if (sp != null) {
            sp.edit().remove("wsg_conf").commit();
        }
    }

    private SharedPreferences getPreferences(Context context, String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }
}
