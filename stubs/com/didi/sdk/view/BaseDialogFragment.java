package com.didi.sdk.view;

import androidx.fragment.app.DialogFragment;

/** Stand-in (stubs/) for the DiDi foundation's base dialog fragment: an androidx DialogFragment. */
public class BaseDialogFragment extends DialogFragment {
}
