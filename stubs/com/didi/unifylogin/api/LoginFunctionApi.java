package com.didi.unifylogin.api;

import android.app.Activity;

import com.didi.unifylogin.listener.LoginListeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (stubs/, see README) for the login SDK: the app's login listeners. A listener may
 * remove itself while it is being told.
 */
public class LoginFunctionApi implements ILoginFunctionApi {

    private static final List<LoginListeners.LoginListener> LISTENERS = new CopyOnWriteArrayList<>();

    @Override
    public void addLoginListener(LoginListeners.LoginListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    @Override
    public void removeLoginListener(LoginListeners.LoginListener listener) {
        LISTENERS.remove(listener);
    }

    public static void notifySuccess(Activity activity, String uid) {
        for (LoginListeners.LoginListener listener : LISTENERS) {
            listener.onSuccess(activity, uid);
        }
    }

    public static void notifyCancel() {
        for (LoginListeners.LoginListener listener : LISTENERS) {
            listener.onCancel();
        }
    }
}
