package com.weltetor.epower.page.launch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltetor.epower.R;
import com.weltetor.epower.hybrid.CFWebClientDelegate;

public class PrivacyWebActivity extends Activity {

    /**
     * Starts empty and is replaced by getArgs with the intent extra, which is null when the extra
     * is absent.
     */
    private String mPrivacyUrl = "";

    /**
     * Callers pass the URL here rather than building the intent themselves, so the "privacy_url"
     * key stays in one place.
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, PrivacyWebActivity.class);
        intent.putExtra("privacy_url", url);

        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Forces fontScale to 1.0 so the system font setting does not resize this page.
        Configuration overrideConfig = new Configuration(newBase.getResources().getConfiguration());
        overrideConfig.fontScale = 1.0F;
        Context context = newBase.createConfigurationContext(overrideConfig);
        super.attachBaseContext(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadUrl below, or the empty default would be loaded.
        getArgs(getIntent());
        setContentView(R.layout.activity_privacy_web);

        findViewById(R.id.layout_top_back).setOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.web_page);

        // Removes JavaScript interfaces registered under these names from the page's reach.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setTextZoom(100);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        webView.loadUrl(mPrivacyUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("openbrowse://")) {
                    new CFWebClientDelegate().shouldOverrideUrlLoading(webView, url);
                    return true;
                } else {
                    webView.loadUrl(url);
                    return true;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            //取到标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                TextView topTitle = findViewById(R.id.layout_top_middle);
                // Each title the page reports replaces the top-bar text.
                topTitle.setText(title);
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the fixed font scale after a configuration change.
        Configuration unscaledConfig = new Configuration(newConfig);
        unscaledConfig.fontScale = 1.0f;
        getResources().updateConfiguration(unscaledConfig, getResources().getDisplayMetrics());
    }

    private void getArgs(Intent intent) {
        // Reads the URL under the same key that startActivity writes.
        mPrivacyUrl = intent.getStringExtra("privacy_url");
    }
}
