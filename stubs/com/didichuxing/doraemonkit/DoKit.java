package com.didichuxing.doraemonkit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.didichuxing.doraemonkit.kit.AbstractKit;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the debug panel (stubs/, see README): a plain panel written for this app. build()
 * keeps the tools, runs onAppInit of each, and puts a small "DoKit" button on every page; the
 * button opens DoKitActivity, which lists the tools by group and name (a tap calls the tool's
 * onClick) and has a web door that hands a URL to the web door callback.
 */
public final class DoKit {

    static LinkedHashMap<String, List<AbstractKit>> sKits = new LinkedHashMap<>();
    static WebDoorCallback sWebDoorCallback;

    private DoKit() {
    }

    /** Opens a URL typed into the panel's web door. */
    public interface WebDoorCallback {
        void overrideUrlLoading(Context context, String url);
    }

    public static final class Builder {
        private final Application mApp;
        private LinkedHashMap<String, List<AbstractKit>> mKits = new LinkedHashMap<>();
        private WebDoorCallback mWebDoorCallback;

        public Builder(Application app) {
            mApp = app;
        }

        public Builder customKits(LinkedHashMap<String, List<AbstractKit>> kits) {
            mKits = kits;
            return this;
        }

        /** The product id on the panel's platform; this panel has no platform, so it is unused. */
        public Builder productId(String productId) {
            return this;
        }

        public Builder webDoorCallback(WebDoorCallback callback) {
            mWebDoorCallback = callback;
            return this;
        }

        public void build() {
            sKits = mKits;
            sWebDoorCallback = mWebDoorCallback;
            for (List<AbstractKit> group : mKits.values()) {
                for (AbstractKit kit : group) {
                    kit.onAppInit(mApp);
                }
            }
            mApp.registerActivityLifecycleCallbacks(new EntryButton());
        }
    }

    /** Puts the button that opens the panel on each page as it comes to the front. */
    private static final class EntryButton implements Application.ActivityLifecycleCallbacks {
        private static final String TAG = "dokit_entry";

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof DoKitActivity) {
                return;
            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            if (decor.findViewWithTag(TAG) != null) {
                return;
            }
            float density = activity.getResources().getDisplayMetrics().density;
            TextView button = new TextView(activity);
            button.setTag(TAG);
            button.setText("DoKit");
            button.setTextColor(Color.WHITE);
            button.setTextSize(12);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundColor(0xCC1565C0);
            int pad = (int) (8 * density);
            button.setPadding(pad, pad / 2, pad, pad / 2);
            button.setOnClickListener(v -> activity.startActivity(new Intent(activity, DoKitActivity.class)));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
            params.setMargins(0, 0, pad, (int) (96 * density));
            decor.addView(button, params);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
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

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
