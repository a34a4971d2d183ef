package com.didi.compliance.library.dialog;

/** Stand-in (stubs/) for the compliance library: the privacy dialog's answer. */
public interface DialogListener {
    void submit();

    void cancel();
}
