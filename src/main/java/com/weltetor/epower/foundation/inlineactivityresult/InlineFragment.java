/*
 * Headless, retained fragment that issues activity-for-result and permission requests for callers.
 * It routes each result to the listener stored under its request code. Activity and permission
 * listeners sit in separate maps, so one code may be pending in both. Each entry is removed when
 * its result arrives, which frees the code for reuse.
 */
package com.weltetor.epower.foundation.inlineactivityresult;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

/**
 * InlineActivityResult 持有的 Fragment。
 *
 */
public class InlineFragment extends Fragment {

    /**
     * One pending listener per request code, cleared in onActivityResult.
     */
    private SparseArray<ActivityResultListener> mActivityCallbacks = new SparseArray<>();

    private SparseArray<PermissionResultListener> mPermissionCallbacks = new SparseArray<>();

    public static InlineFragment newInstance() {
        return new InlineFragment();
    }

    public InlineFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance preserves the pending listeners across configuration changes.
        setRetainInstance(true);
    }

    /**
     * 同一 requestCode 已有未返回的请求时忽略本次调用
     *
     * @param intent
     * @param requestCode
     * @param listener
     */
    public void startActivityForResult(Intent intent, int requestCode, ActivityResultListener listener) {

        if (mActivityCallbacks.get(requestCode) != null) {
            return;
        }

        // A null listener leaves the code unblocked, since get() returns null for it.
        mActivityCallbacks.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionResultListener listener) {
        if (mPermissionCallbacks.get(requestCode) != null) {
            return;
        }
        mPermissionCallbacks.put(requestCode, listener);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener callback = mActivityCallbacks.get(requestCode);
        // Removed before the callback runs, so the listener may start a new request with the same
        // code.
        mActivityCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same lookup-and-remove order as onActivityResult; an unknown code is ignored.
        PermissionResultListener callback = mPermissionCallbacks.get(requestCode);
        mPermissionCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
