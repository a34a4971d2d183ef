package com.didi.sdk.view;

import androidx.fragment.app.DialogFragment;

/**
 * Stand-in (stubs/) for the DiDi foundation's base dialog fragment: an androidx DialogFragment.
 * Dismissing one that is not shown does nothing, as the app's BaseActivity dismisses its loading
 * dialog on every destroy.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            super.dismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
