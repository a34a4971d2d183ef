package com.didi.unifylogin.listener;

import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (stubs/, see README) for the login SDK: the listeners of the flows that run. The app
 * registers none of the logout, face, language or campaign listeners; those lists are empty and
 * those listeners null.
 */
public final class ListenerManager {

    private static LoginListeners.SetCellListener sSetCellListener;
    private static LoginListeners.ModifyPasswordListener sModifyPasswordListener;
    private static LoginListeners.MultiFactorListener sMultiFactorListener;
    private static final List<LoginListeners.LoginOutListener> LOGIN_OUT = new CopyOnWriteArrayList<>();
    private static final List<LoginListeners.IntactLoginOutListener> INTACT_LOGIN_OUT = new CopyOnWriteArrayList<>();

    private ListenerManager() {
    }

    public static LoginListeners.SetCellListener getSetCellListener() {
        return sSetCellListener;
    }

    public static void setSetCellListener(LoginListeners.SetCellListener listener) {
        sSetCellListener = listener;
    }

    public static LoginListeners.ModifyPasswordListener getModifyPasswordListener() {
        return sModifyPasswordListener;
    }

    public static void setModifyPasswordListener(LoginListeners.ModifyPasswordListener listener) {
        sModifyPasswordListener = listener;
    }

    public static LoginListeners.MultiFactorListener getMultiFactorListener() {
        return sMultiFactorListener;
    }

    public static void setMultiFactorListener(LoginListeners.MultiFactorListener listener) {
        sMultiFactorListener = listener;
    }

    public static List<LoginListeners.LoginOutListener> getLoginOutListeners() {
        return LOGIN_OUT;
    }

    public static List<LoginListeners.IntactLoginOutListener> getIntactLoginOutListeners() {
        return INTACT_LOGIN_OUT;
    }

    public static LoginListeners.FaceListener getFaceListener() {
        return null;
    }

    public static LoginListeners.GlobalizationListener getGlobalizationListener() {
        return null;
    }

    public static LoginListeners.ResourceTrackListener getResourceTrackListener() {
        return null;
    }

    public static Map<String, View.OnTouchListener> getNextBtnTouchListeners() {
        return Collections.emptyMap();
    }
}
