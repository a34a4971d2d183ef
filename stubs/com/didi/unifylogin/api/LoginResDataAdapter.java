package com.didi.unifylogin.api;

/** Stand-in (stubs/, see README) for the login SDK: a campaign's picture on the half-screen login; the app sets none. */
public abstract class LoginResDataAdapter {

    public interface Listener {
        void onShow();

        void onClose();
    }

    /** The picture's address. */
    public abstract String parse();

    public abstract Listener getListener();
}
