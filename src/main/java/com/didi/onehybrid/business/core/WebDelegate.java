/*
 * Shows a countdown banner over a web view when navigation reaches a page outside the host
 * whitelist. addThirdPageReminderView inflates the banner once, adds it to the web view, records
 * the URL without its query and arms the showReminderView flag while keeping the banner hidden.
 * showThirdPageReminderView later reveals the banner when the current URL starts with the recorded
 * URL and drives a countdown on a main-looper Handler. hideThirdPageReminderView cancels the
 * countdown. The static shouldIntercept decides, from the settings switch and the white hosts,
 * whether a navigation counts as leaving them.
 */
package com.didi.onehybrid.business.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.onehybrid.FusionEngine;
import com.didi.onehybrid.R;
import com.didi.onehybrid.api.core.IWebView;
import com.didi.onehybrid.model.ThirdPageReminderData;
import com.didi.onehybrid.util.InterceptUtil;
import com.didi.onehybrid.util.Util;

import java.util.Set;

public final class WebDelegate {
    private View reminderView;
    private int countDown = 4;

    public interface ThirdHostInterceptListener {
        void hostInterceptCallback(String url, boolean intercept);
    }

    private ThirdHostInterceptListener listener;
    /**
     * Armed by addThirdPageReminderView and consumed by showThirdPageReminderView, so each armed
     * intercept shows the banner at most once.
     */
    private boolean showReminderView = false;
    /**
     * Stores the intercepted URL without its query. The banner appears only on pages whose URL
     * starts with it.
     */
    private String interceptUrl = "";
    /**
     * Bound to the main looper, so the countdown runnable updates views on the UI thread.
     */
    private Handler countTimer = new Handler(Looper.getMainLooper());

    private final Runnable mReminderViewAction = new Runnable() {
        @Override
        public void run() {
            try {
                if (reminderView != null) {
                    // showThirdPageReminderView displays 5 and posts this with countDown 4. Each
                    // tick reposts itself, displays the current value and then decrements, giving
                    // 4, 3, 2, 1 one second apart. On the fifth tick countDown is 0, so the banner
                    // hides and the counter returns to 4.
                    if (countDown > 0) {
                        countTimer.postDelayed(this, 1000);
                        TextView tvTime = reminderView.findViewById(R.id.reminder_time);
                        String format = reminderView.getContext().getString(R.string.reminder_time);
                        String timeStr = String.format(format, countDown);
                        tvTime.setText(timeStr);
                        countDown--;
                    } else {
                        reminderView.setVisibility(View.GONE);
                        countDown = 4;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void addInterceptListener(ThirdHostInterceptListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public void interceptUrl(IWebView webView, String url) {
        try {
            // A whitelisted URL passes show false, which disarms the flag and cancels any pending
            // countdown.
            boolean shouldIntercept = !InterceptUtil.isUrlInWhiteList(url);
            addThirdPageReminderView(webView, shouldIntercept, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the setting is off and true when the list is empty. Otherwise it returns
     * true only when the current page's host matches some white host and the target's host matches
     * none. For example, a listed current host with an unlisted target gives true. An exception
     * before matching leaves both flags false, so the result is false.
     */
    public static boolean shouldIntercept(String currentUrl, String targetUrl) {
        boolean matchTargetUrl = false;
        boolean matchSourceUrl = false;
        try {
            boolean shouldIntercept = FusionEngine.getSettingEngine().fusionBusinessSetting().shouldInterceptThirdUrl();
            if (!shouldIntercept) {
                return false;
            }
            Set<String> whiteHosts = FusionEngine.getWhiteHost();
            //当没有配置白名单的时候默认拦截所有的连接
            if (whiteHosts.isEmpty()) {
                return true;
            }
            String targetHost = Uri.parse(targetUrl).getHost();
            String currentHost = Uri.parse(currentUrl).getHost();
            for (String host : whiteHosts) {
                if (Util.isHostHit(targetHost, host)) {
                    matchTargetUrl = true;
                }
                if (Util.isHostHit(currentHost, host)) {
                    matchSourceUrl = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //如果当前页面的url不在白名单范围内，默认不拦截
        if (!matchSourceUrl) {
            return false;
        }

        if (!matchTargetUrl) {
            return true;
        }
        return false;
    }

    public void addThirdPageReminderView(IWebView webView, boolean show, String url) {
        try {
            Context context = webView.getView().getContext();
            // The banner is built only once. Inflating with a null parent needs explicit layout
            // params, here full width and 40dp high. The text falls back to the string resource
            // when the configured text is empty.
            if (show && reminderView == null && context != null) {
                ThirdPageReminderData reminderData = FusionEngine.getSettingEngine().fusionBusinessSetting()
                        .getThirdPageReminderData(context);
                reminderView = LayoutInflater.from(context).inflate(R.layout.view_third_page_reminder, null);
                reminderView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Util.dp2px(context, 40f)));
                TextView reminder = reminderView.findViewById(R.id.reminder_text);
                if (TextUtils.isEmpty(reminderData.getReminderText())) {
                    reminder.setText(context.getText(R.string.reminder_text));
                } else {
                    reminder.setText(reminderData.getReminderText());
                }
                reminder.setTextColor(Color.parseColor(reminderData.getReminderTextColor()));

                TextView time = reminderView.findViewById(R.id.reminder_time);
                time.setText(String.format(context.getString(R.string.reminder_time), 5));
                time.setTextColor(Color.parseColor(reminderData.getReminderTextColor()));

                int[] mColors = new int[]{Color.parseColor(reminderData.getStartBgColor()),
                        Color.parseColor(reminderData.getEndBgColor())};
                GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mColors);
                bgDrawable.setShape(GradientDrawable.RECTANGLE);
                reminderView.setBackground(bgDrawable);
                ((ViewGroup) webView.getView()).addView(reminderView);
            }
            if (show) {
                // A URL ending in /p?a=1 is stored as ending in /p, so later loads of the same
                // page with other parameters still match.
                int index = url.indexOf("?");
                if (index != -1) {
                    this.interceptUrl = url.substring(0, index);
                } else {
                    this.interceptUrl = url;
                }
            }
            if (reminderView != null) {
                // The banner stays hidden here even when show is true; it appears only through
                // showThirdPageReminderView.
                reminderView.setVisibility(View.GONE);
                showReminderView = show;
                if (!show) {
                    countTimer.removeCallbacksAndMessages(null);
                }
            }
            // The listener hears only about armed intercepts, and arming needs an existing banner,
            // so a hide request is never reported.
            if (listener != null && showReminderView) {
                listener.hostInterceptCallback(url, showReminderView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showThirdPageReminderView(IWebView webView) {
        try {
            // Proceeds only when the flag is armed, the banner is hidden and the web view's URL
            // starts with the stored prefix. It then shows 5, resets countDown, replaces any
            // pending tick with one a second away and disarms the flag.
            if (webView != null && showReminderView && reminderView != null
                    && reminderView.getVisibility() == View.GONE && webView.getUrl() != null
                    && webView.getUrl().startsWith(interceptUrl)) {
                reminderView.setVisibility(View.VISIBLE);
                countDown = 4;
                TextView tvTime = reminderView.findViewById(R.id.reminder_time);
                String format = webView.getView().getContext().getString(R.string.reminder_time);
                String timeStr = String.format(format, 5);
                tvTime.setText(timeStr);
                countTimer.removeCallbacks(mReminderViewAction);
                countTimer.postDelayed(mReminderViewAction, 1000);
                showReminderView = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every pending message on the handler to stop the countdown, but leaves the armed
     * flag as it is.
     */
    public void hideThirdPageReminderView() {
        try {
            if (reminderView != null) {
                reminderView.setVisibility(View.GONE);
                countTimer.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
