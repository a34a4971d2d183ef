package com.weltetor.epower.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.didi.sdk.component.protocol.IPushComponent;
import com.didi.sdk.push.PushClient;
import com.didi.sdk.push.PushMessage;
import com.didi.sdk.push.oppo.OppoPushComponent;
import com.weltetor.epower.foundation.BaseApplication;
import com.weltetor.epower.login.LoginController;

/**
 * The app's side of push. init starts the push client once per process. A pushed message's link
 * becomes a query string for the home page (an URL's query, or the link itself when it is one):
 * while no listener is set it waits as getLinkUrl() for the home page to read on start; the home
 * page then sets its listener, which ends the wait, and later links go to the listener on the
 * main thread. The listener goes with the activity that set it, so a link that comes while no
 * home page is left waits for the next one.
 */
public class PushHelper {

    private static final String TAG = "PushHelper";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static boolean sInited;
    private static volatile String sLinkUrl;
    private static volatile PushListener sListener;
    /** The activity created last, and the one whose listener is set (main thread). */
    private static Activity sCreated;
    private static Activity sListening;

    /**
     * Told of each pushed link (a query string) once the home page is listening.
     */
    public interface PushListener {
        void onPushLink(String url);
    }

    /**
     * Needs the application context, so it does nothing until BaseApplication has set it.
     */
    public static synchronized void init() {
        if (sInited) {
            return;
        }
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.w(TAG, "init before the application context is set");
            return;
        }
        sInited = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Lifecycle());
        PushClient client = PushClient.getClient();
        client.registerMessageListener(PushHelper::onMessage);
        client.start(context);
    }

    /**
     * Binds the signed-in uid to this install's push tokens.
     */
    public static void notifyLoginSuccess() {
        String uid = LoginController.getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            PushClient.getClient().setUid(uid);
        }
    }

    /**
     * The pushed link waiting for the home page; null when there is none.
     */
    public static String getLinkUrl() {
        return sLinkUrl;
    }

    public static void setPushListener(PushListener listener) {
        sListener = listener;
        sListening = sCreated;
        sLinkUrl = null;
    }

    /**
     * OPPO's push service asks for the notification permission itself; on other phones the
     * channel is not in use and nothing happens.
     */
    public static void requestOppoPermission() {
        IPushComponent component = PushClient.getClient().getComponent("oppo");
        if (component instanceof OppoPushComponent) {
            ((OppoPushComponent) component).requestNotificationPermission();
        }
    }

    private static void onMessage(PushMessage message) {
        String link = toQuery(message.getLink());
        if (TextUtils.isEmpty(link)) {
            return;
        }
        PushListener listener = sListener;
        if (listener == null) {
            sLinkUrl = link;
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onPushLink(link);
        } else {
            MAIN.post(() -> listener.onPushLink(link));
        }
    }

    private static String toQuery(String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        if (link.contains("://")) {
            return Uri.parse(link).getEncodedQuery();
        }
        return link.startsWith("?") ? link.substring(1) : link;
    }

    private static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            sCreated = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == sListening) {
                sListener = null;
                sListening = null;
            }
            if (activity == sCreated) {
                sCreated = null;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
