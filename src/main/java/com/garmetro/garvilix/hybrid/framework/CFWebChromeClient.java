/*
 * Customizes the WebView's browser-chrome callbacks for a HybridContainer, which supplies the
 * activity, the WebView and the file chooser. Page titles are filtered and then forwarded to the
 * container, and file choosing is handed to the container's chooser. Full-screen video runs
 * through onShowCustomView and onHideCustomView, which switch orientation and call the private
 * show/hide pair. That pair shares customView, fullscreenContainer and customViewCallback, so a
 * show must come before a hide, and only one custom view is held at a time. Geolocation prompts
 * are granted only for origins that checkGeoWhiteList finds on a toggle-supplied or built-in host
 * list.
 */
package com.garmetro.garvilix.hybrid.framework;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.didi.onehybrid.container.FusionWebChromeClient;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IToggle;
import com.garmetro.garvilix.hybrid.module.HybridContainer;
import com.garmetro.garvilix.hybrid.util.PermissionHelper;
import com.garmetro.garvilix.hybrid.util.UriUtil;

public class CFWebChromeClient extends FusionWebChromeClient {

    final HybridContainer mContainer;
    /**
     * Match-parent layout shared by the video view inside the holder and by the holder inside the
     * decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * State of the current full-screen session: a non-null customView marks a session as active,
     * and hideCustomView sets customView and fullscreenContainer back to null.
     */
    private CustomViewCallback customViewCallback;
    private FullscreenHolder fullscreenContainer;
    private View customView;

    public CFWebChromeClient(HybridContainer container) {
        super(container.getWebView());
        mContainer = container;
    }

    @Override
    public void onReceivedTitle(WebView webview, String title) {
        super.onReceivedTitle(webview, title);
        // Empty titles, and titles ending in htm or html, are dropped, so a title such as
        // index.html, which names a file rather than a page, never reaches the container.
        if (TextUtils.isEmpty(title) || title.endsWith("htm") || title.endsWith("html")) {
            return;
        }
        mContainer.onReceivedTitle(title);
    }

    @Override
    public View getVideoLoadingProgressView() {

        // An empty, full-size frame serves as the loading view, so nothing visible is drawn while
        // video buffers.
        FrameLayout frameLayout = new FrameLayout(mContainer.getActivity());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Video is forced to landscape before its view is attached; hiding sets portrait, not
        // whatever orientation the activity had before.
        mContainer.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        mContainer.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        hideCustomView();
    }

    private void showCustomView(View view, CustomViewCallback callback) {

        /**
         * 加载视频相关的 实现方式与普通的全屏切换方法无二
         */

        if (customView != null) {
            // Only one custom view is kept: if one is already showing, the new one is dismissed at
            // once through its own callback and the existing session stays.
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        // The holder's back key leaves full screen if a video is showing, or else steps the
        // WebView back in history; back is consumed here even when there is no history to go back
        // to.
        fullscreenContainer = new FullscreenHolder(mContainer.getActivity()) {
            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (customView != null) {
                            hideCustomView();
                        } else {
                            if (mContainer.getWebView().canGoBack()) {
                                mContainer.getWebView().goBack();
                            }
                        }
                        return true;
                }

                return super.onKeyUp(keyCode, event);
            }
        };
        // The video fills the black holder, and the holder is laid over the whole window by adding
        // it to the decor view, above the activity's own content.
        fullscreenContainer.addView(customView, COVER_SCREEN_PARAMS);
        ViewGroup decorView = (ViewGroup) mContainer.getActivity().getWindow().getDecorView();

        decorView.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        setStatusBarVisibility(false);
        // The callback is stored at the end of a successful show, so it is set whenever customView
        // is set, which hideCustomView relies on.
        customViewCallback = callback;
    }

    private void hideCustomView() {
        // Without an active session there is nothing to remove and customViewCallback may be null,
        // so it returns early.
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decorView = (FrameLayout) mContainer.getActivity().getWindow().getDecorView();
        decorView.removeView(fullscreenContainer);
        // Fields are cleared before the callback runs, so any nested call back into hideCustomView
        // finds customView null and returns.
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        // The WebView is set visible on every exit from full screen.
        mContainer.getWebView().setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        // Zero clears all system UI flags so the bars come back; otherwise the status and
        // navigation bars are hidden, and immersive-sticky lets a swipe show them briefly before
        // they hide again.
        mContainer.getActivity().getWindow().getDecorView().setSystemUiVisibility(visible ? 0 : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // For a listed origin, location permissions are requested and geolocation is granted with
        // retain set to true, so the WebView keeps the grant; origins off the list get no grant
        // here and the prompt goes only to the base class.
        if (checkGeoWhiteList(origin)) {
            PermissionHelper.getInstance(mContainer.getActivity()).requestPermissions(mContainer.getActivity(), 0, true, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
            callback.invoke(origin, true, true);
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * Returns true when the URL's host, its host:port, or the value UriUtil.getDomain gives at
     * level 1 appears in the whitelist; an empty or null URL returns false.
     */
    public static boolean checkGeoWhiteList(String url) {
        //视图访问敏感权限的开关
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);

        String host = uri.getHost();
        String urlDomain = UriUtil.getDomain(url, 1);
        String apolloWhiteList = null;
        IToggle toggle = Apollo.getToggle("xjcf_web_location_permission_control");
        if (toggle != null && toggle.getExperiment() != null) {
            apolloWhiteList = toggle.getExperiment().getParam("whitelist", "");
        }
        // Only a null list (no toggle, no experiment, or a null parameter) falls back to the
        // built-in list; an empty list from the toggle leaves every origin rejected.
        if (null == apolloWhiteList) {
            apolloWhiteList = "corp-a.example, 10.96.89.62:8066, corp-a.example, epower.corp-a.example, page.corp-b.example, page.corp-a.example, page.daily.corp-b.example, page-daily.corp-b.example, corp-a.example, corp-c.example, corp-d.example, corp-e.example, corp-f.example, corp-g.example, corp-h.example, corp-i.example, corp-j.example, corp-k.example, corp-l.example, corp-m.example, corp-n.example, corp-o.example, corp-b.example, corp-p.example, corp-q.example, corp-r.example, corp-s.example, uber.com.cn, corp-t.example, corp-u.example, corp-v.example, map.qq.com, gtimg.com, m.renrenche.com, corp-w.example, ugc.corp-j.example, manhattan.webapp.corp-a.example, corp-x.example, page.corp-y.example, static.corp-y.example";
        }
        if (!TextUtils.isEmpty(apolloWhiteList)) {
            if (isListed(apolloWhiteList, host)) {
                return true;
            }
            if (!TextUtils.isEmpty(host) && uri.getPort() != -1
                    && isListed(apolloWhiteList, host + ":" + uri.getPort())) {
                return true;
            }
            if (isListed(apolloWhiteList, urlDomain)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isListed(String whiteList, String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Entries are comma-separated and trimmed, and matching ignores case: in "a.example,
        // B.example" the value b.example matches the second entry, and an empty value never
        // matches.
        for (String entry : whiteList.split(",")) {
            if (value.equalsIgnoreCase(entry.trim())) {
                return true;
            }
        }
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        openFileChooser(valueCallback, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        openFileChooser(valueCallback, acceptType, null);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        mContainer.getFileChooser().openFileChooser(valueCallback, acceptType, capture);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView the request is taken, so the container's chooser now
        // owns valueCallback and must deliver a result to it.
        mContainer.getFileChooser().showFileChooser(webView, valueCallback, fileChooserParams);
        return true;
    }

    class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            // A black backdrop fills any part of the screen the video does not cover.
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            return super.dispatchTouchEvent(event);
        }
    }
}
