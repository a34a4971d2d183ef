/*
 * Shows a web page in a hybrid web view and connects two page requests to native Android:
 * media-capture permissions and file picking. The page URL comes from the "url" intent extra, and
 * the page title is copied into the top bar. For permissions, onPermissionRequest keeps the
 * pending request and asks the system for any missing runtime permissions.
 * onRequestPermissionsResult then grants or denies that stored request. For files,
 * onShowFileChooser keeps the page's callback and opens a system chooser, and onActivityResult
 * sends the picked URIs back and clears the callback. Font scale is pinned to 1.0 when the context
 * is attached and on configuration changes.
 */
package com.weltetor.epower.page.launch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.didi.onehybrid.container.BaseHybridableActivity;
import com.didi.onehybrid.container.FusionWebChromeClient;
import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.container.FusionWebViewClient;
import com.weltetor.epower.R;
import com.weltetor.epower.foundation.utils.AppPermissionUtil;

import java.util.ArrayList;

public class FusionWebActivity extends BaseHybridableActivity {

    /**
     * Assigned in onCreate. The back button and onBackPressed still check it for null before
     * navigating.
     */
    private FusionWebView mWebView;

    private String mUrl;

    /**
     * Marks this activity's own permission request in onRequestPermissionsResult, which also
     * receives results meant for AppPermissionUtil.
     */
    private static final int REQUEST_CODE_FUSION_WEBVIEW_PERMISSION = 10002;

    /**
     * Holds the page's permission request between onPermissionRequest and
     * onRequestPermissionsResult. It is cleared once answered, so a later result with the same
     * code does nothing.
     */
    private PermissionRequest mPermissionRequest;

    private ValueCallback<Uri> uploadMessage;

    /**
     * Set by onShowFileChooser. While it is non-null, hasAboveL is true and a chooser result is
     * expected. It is reset to null after the URIs are delivered.
     */
    public ValueCallback<Uri[]> newUploadMessageAboveL;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the chooser's result.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10001;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Copies the system configuration and forces fontScale to 1.0, so a user font setting of,
        // say, 1.3 does not enlarge this screen's text.
        Configuration overrideConfig = new Configuration(newBase.getResources().getConfiguration());
        overrideConfig.fontScale = 1.0F;
        Context context = newBase.createConfigurationContext(overrideConfig);
        super.attachBaseContext(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fusion_web_page);
        // The extra is read once here. The page is loaded only after the web settings below are
        // applied.
        mUrl = getIntent().getStringExtra("url");
        mWebView = findViewById(R.id.fusion_webview);
        // Removes JavaScript interfaces registered under these names, so page script cannot call
        // objects exposed through them.
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");

        WebSettings settings =  mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        // Text zoom of 100 keeps page text at its authored size, which matches the fixed font
        // scale of the activity.
        settings.setTextZoom(100);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new FusionWebViewClient(mWebView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load every navigated URL in place.
                return false;
            }
        });
        mWebView.setWebChromeClient(new FusionWebChromeClient(mWebView) {
            //取到标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                TextView topTitle = findViewById(R.id.layout_top_middle);
                topTitle.setText(title);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // 必须保存PermissionRequest对象，并且Grant授权，否则H5的getUserMedia会被拒绝
                mPermissionRequest = request;
                // The loop stops at the first resource whose Android permission is missing. It
                // then requests permissions for all requested resources at once and returns
                // without granting. For example, if the page asks for [audio, video] and
                // RECORD_AUDIO is held but CAMERA is not, the second pass asks for [RECORD_AUDIO,
                // CAMERA].
                String[] requestedResources = request.getResources();

                for (String r : requestedResources) {
                    boolean needRequest = false;

                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) {
                        // Need RECORD_AUDIO permission
                        if (ActivityCompat
                                .checkSelfPermission(FusionWebActivity.this, Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            needRequest = true;
                        }

                    } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(r)) {
                        // Need CAMERA permission
                        if (ActivityCompat.checkSelfPermission(FusionWebActivity.this, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            needRequest = true;
                        }
                    } else if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(r)) {
                        if (ActivityCompat.checkSelfPermission(FusionWebActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            needRequest = true;
                        }
                    }

                    if (needRequest) {
                        ActivityCompat.requestPermissions(FusionWebActivity.this,
                                convertToManifestPermissions(requestedResources),
                                REQUEST_CODE_FUSION_WEBVIEW_PERMISSION);
                        // The request stays pending in mPermissionRequest until
                        // onRequestPermissionsResult answers it.
                        return;
                    }
                }
                // Reached only when no mapped permission is missing; unmapped resources are
                // granted as well.
                request.grant(requestedResources);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // The callback must be answered once the chooser returns, through
                // onActivityResultAboveL.
                newUploadMessageAboveL = filePathCallback;
                openImageChooserActivity(fileChooserParams.getAcceptTypes());
                // Returning true tells the web view that this activity will deliver the file
                // result itself.
                return true;
            }

        });

        ImageView back = findViewById(R.id.layout_top_back);
        // Same behaviour as onBackPressed: go back in page history first, and close the screen
        // only when there is none.
        back.setOnClickListener(v -> {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return;
            }
            finish();
        });
    }

    @Override
    public FusionWebView getWebView() {
        return mWebView;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the same fontScale 1.0 pinning as attachBaseContext, so a configuration change
        // does not bring back the user's font scale.
        Configuration unscaledConfig = new Configuration(newConfig);
        unscaledConfig.fontScale = 1.0f;
        getResources().updateConfiguration(unscaledConfig, getResources().getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        finish();
    }

    /**
     * Maps web resources to Android permissions in their original order. Unknown resources are
     * dropped, so the array can be shorter than the input or empty, and repeated resources stay
     * repeated.
     */
    private String[] convertToManifestPermissions(String[] requestedPermissions) {
        ArrayList<String> permissionList = new ArrayList<>();
        for (String r : requestedPermissions) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(r)) {
                permissionList.add(Manifest.permission.CAMERA);
            } else if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(r)) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        return permissionList.toArray(new String[]{});
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every result, whatever its code, is also passed to AppPermissionUtil.
        AppPermissionUtil.handleLocPMSResult(this, requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_FUSION_WEBVIEW_PERMISSION && mPermissionRequest != null) {
            // An empty result array, which Android returns when the request is cancelled, counts
            // as a denial. Otherwise every entry must be granted, so [GRANTED, DENIED] leads to
            // deny().
            boolean granted = grantResults.length > 0;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                // 非PermissionRequest请求的权限授予后，需要重新grant一下PermissionRequest
                mPermissionRequest.grant(mPermissionRequest.getResources());
            } else {
                // 有拒绝则全部拒绝并调用deny
                mPermissionRequest.deny();
            }
            // Cleared so the same request is never granted or denied twice.
            mPermissionRequest = null;
        }
    }

    //图片选择
    private void openImageChooserActivity(String[] typeList) {
        //多图选择
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooserIntent.setType("image/*");
        chooserIntent.putExtra(Intent.EXTRA_MIME_TYPES, typeList);	// 各种文件类型
        startActivityForResult(
                Intent.createChooser(chooserIntent, "Image Chooser"),
                FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The location-settings helper sees every activity result before the chooser check.
        AppPermissionUtil.handleLocSettingResult(this, requestCode);

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Returns when neither callback is waiting, so a stray result is ignored.
            if (null == uploadMessage && !hasAboveL())
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            // When an array callback is pending, it takes precedence and gets the full multi-URI
            // handling.
            if (hasAboveL()) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private boolean hasAboveL() {
        return newUploadMessageAboveL != null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode,
            Intent intent) {
        Log.d("lyyy", "onActivityResultAboveL");
        if (requestCode != FILE_CHOOSER_RESULT_CODE || !hasAboveL())
            return;

        // Stays null when the user cancels or no intent comes back; delivering null tells the page
        // nothing was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // A multiple selection arrives as clip data, one URI per item.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // When a single data URI is present, the result becomes that one URI.
            if (dataString != null)
                results = new Uri[] { Uri.parse(dataString) };
        }

        // Delivered first and then cleared, so the next chooser starts with no pending callback.
        onReceiveValue(results);
        newUploadMessageAboveL = null;
    }

    private void onReceiveValue(Uri[] uris) {
        if (null != newUploadMessageAboveL) {
            newUploadMessageAboveL.onReceiveValue(uris);
        }
    }
}
