/*
 * Lets an activity or fragment start an activity for result, or request permissions, and receive
 * the answer in a listener. It finds or adds one headless InlineFragment per activity under a
 * fixed tag and forwards each request to it. When the activity is null or finishing, no fragment
 * is attached and each request is silently dropped.
 */
package com.weltetor.epower.foundation.inlineactivityresult;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 此类用于 startActivityForResult 或者 requestPermission。
 * Fragment 和 Activity 都可以调用。
 *
 */
public final class InlineActivityResult {

    private static final String TAG = "INLINE_ACTIVITY_RESULT_FRAGMENT";

    private InlineFragment mFragment;

    public static InlineActivityResult init(Fragment fragment) {
        // A detached fragment gives a null activity, so requests made through the result are
        // dropped.
        return init(fragment.getActivity());
    }

    public static InlineActivityResult init(FragmentActivity activity) {
        return new InlineActivityResult(activity);
    }

    private InlineActivityResult(FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            mFragment = getActivityResultFragment(activity);
        }
    }

    private InlineFragment getActivityResultFragment(FragmentActivity activity) {
        InlineFragment fragment = (InlineFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = InlineFragment.newInstance();
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Runs the add at once so the next lookup by tag finds it instead of adding a second
            // fragment.
            fm.executePendingTransactions();
        }
        return fragment;
    }

    public void startActivityForResult(Intent intent, int requestCode, ActivityResultListener callback) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode, callback);
        }
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionResultListener callback) {
        if (mFragment != null) {
            mFragment.requestPermissions(permissions, requestCode, callback);
        }
    }

}
