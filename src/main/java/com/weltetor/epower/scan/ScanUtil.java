package com.weltetor.epower.scan;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the QR scan page and hands its result to the caller: the decoded text, or null when the
 * page closes without one. One scan at a time; a new start replaces the waiting callback.
 */
public final class ScanUtil {

    public interface Callback {
        void onResult(String result);
    }

    private static Callback sCallback;

    private ScanUtil() {
    }

    public static void startScan(Activity activity, Callback callback) {
        sCallback = callback;
        activity.startActivity(new Intent(activity, CodeScanActivity.class));
    }

    /** Called once by the scan page when it has a result or closes. */
    static void deliver(String result) {
        Callback callback = sCallback;
        sCallback = null;
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
