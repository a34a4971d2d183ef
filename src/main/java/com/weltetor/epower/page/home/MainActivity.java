/*
 * Home screen that hosts a hybrid web view. It shows the toolbox H5 page when the user is logged
 * in and a bundled local page otherwise. onCreate builds the web view through showHomeView,
 * listens for login broadcasts that reload the index URL, starts the upgrade check, and forwards
 * any "url" extra to FusionWebActivity. Push links are appended to the index URL and loaded in
 * place. The web clients route page requests for files and media permissions through activity and
 * permission results, holding the pending callbacks in fields until the answer arrives. Back walks
 * the web history first, then needs a double press to finish.
 */
package com.weltetor.epower.page.home;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didi.onehybrid.android.factory.FusionWebViewFactory;
import com.didi.onehybrid.api.core.IWebView;
import com.didi.onehybrid.api.wrapper.IConsoleMessage;
import com.didi.onehybrid.api.wrapper.IFileChooserParams;
import com.didi.onehybrid.api.wrapper.IJsPromptResult;
import com.didi.onehybrid.api.wrapper.IJsResult;
import com.didi.onehybrid.api.wrapper.IPermissionRequest;
import com.didi.onehybrid.api.wrapper.IRenderProcessGoneDetail;
import com.didi.onehybrid.api.wrapper.IValueCallback;
import com.didi.onehybrid.api.wrapper.IWebResourceError;
import com.didi.onehybrid.api.wrapper.IWebResourceRequest;
import com.didi.onehybrid.api.wrapper.IWebResourceResponse;
import com.didi.onehybrid.business.assemble.WebAssembler;
import com.didi.onehybrid.business.core.MixWebChromeClient;
import com.didi.onehybrid.business.core.MixWebViewClient;
import com.didi.onehybrid.business.setting.RegionBusinessSetting;
import com.didi.onehybrid.util.FusionUtilKt;
import com.didichuxing.apollo.sdk.log.LogUtils;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didichuxing.upgrade.sdk.UpgradeConfig;
import com.didichuxing.upgrade.sdk.UpgradeSDK;
import com.didichuxing.upgrade.view.DialogHelper;
import com.weltetor.epower.EnvSet;
import com.weltetor.epower.R;
import com.weltetor.epower.foundation.BackHandledInterface;
import com.weltetor.epower.foundation.BaseActivity;
import com.weltetor.epower.foundation.BaseFragment;
import com.weltetor.epower.foundation.CameraPermissionHandler;
import com.weltetor.epower.foundation.LocationPermissionHandler;
import com.weltetor.epower.foundation.utils.AppPermissionUtil;
import com.weltetor.epower.hybrid.EpowerBusinessAgent;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.launch.FusionWebActivity;
import com.weltetor.epower.push.PushHelper;
import com.weltetor.epower.utils.BroadcastManager;
import com.weltetor.epower.utils.PrivacyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Also shows and hides the location and camera permission tip panels used by the permission flows.
 */
public class MainActivity extends BaseActivity implements BackHandledInterface,
        LocationPermissionHandler, CameraPermissionHandler {

    /**
     * True during the two seconds after the first back press. A Timer thread resets it.
     */
    private boolean isExit = false;
    /**
     * Web-page permission request waiting for the runtime-permission answer. It is cleared once it
     * has been granted or denied.
     */
    private IPermissionRequest mPermissionRequest;
    /**
     * Separates web-page permission results from the location results that AppPermissionUtil
     * handles.
     */
    private static final int REQUEST_CODE_WEBVIEW_PERMISSION = 10001;

    private String mJumpUrl;

    /**
     * Replaced entirely when the renderer is gone, and briefly null during that rebuild, so
     * callers check it before use.
     */
    private WebAssembler mWebAssembler;

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    /**
     * A non-null savedInstanceState means the activity is being recreated. In that case it
     * relaunches the launcher intent in a cleared task and kills its own process, so the app
     * starts fresh instead of restoring state.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//重新拉起
            startActivity(intent);
            //干掉当前的程序
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        setContentView(R.layout.activity_main);
        // The web view must exist before the push-link branch below reads it. showHomeView has
        // already started loading a page, which a push link then replaces.
        showHomeView();
        // Login broadcasts reload the index page. This receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(LoginController.ACTION_ACCOUNT_LOGIN));
        checkUpgrade();
        BroadcastManager.getInstance(this).addAction("hide", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("hide")) {
                    hideCameraTips();
                }
            }
        });
        // With extras, a non-empty "url" opens FusionWebActivity on top of this screen. Extras
        // without a url do nothing further, and they also skip the push-link check. Without
        // extras, a pending push link loads as index URL + "&" + link, for example
        // "...toolbox?_navbarHidden=1&" followed by the link.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mJumpUrl = getIntent().getExtras().getString("url");
            if (!TextUtils.isEmpty(mJumpUrl)) {
                Intent mIntent = new Intent(this, FusionWebActivity.class);
                mIntent.putExtra("url", mJumpUrl);
                startActivity(mIntent);
            }
        } else {
            if (!TextUtils.isEmpty(PushHelper.getLinkUrl()) && mWebAssembler.getWebView() != null) {
                mWebAssembler.getWebView().loadUrl(getIndexUrl() + "&" + PushHelper.getLinkUrl());
            }
        }
        // Handles links that arrive after creation and uses the same concatenation. The null
        // checks cover the window in which the web view is being rebuilt.
        PushHelper.setPushListener(url -> {
            if (mWebAssembler != null && mWebAssembler.getWebView() != null) {
                mWebAssembler.getWebView().loadUrl(getIndexUrl() + "&" + url);
            }
        });

        // PushHelper's permission request runs only after privacy authorization has been given.
        if(PrivacyUtils.isAuthorization()) {
            PushHelper.requestOppoPermission();
        }
    }


    /**
     * Configures UpgradeSDK and starts it. The token, uid and phone are supplied as lambdas, so
     * LoginController is read whenever the SDK asks and not at setup time.
     */
    private void checkUpgrade() {
        UpgradeSDK upgradeSDK = UpgradeSDK.getInstance();
        upgradeSDK.setHost("https://apm.corp-api.example");
        upgradeSDK.setDiDiToken(() -> LoginController.getInstance().getTicket());
        upgradeSDK.setUid(() -> LoginController.getInstance().getUid());
        upgradeSDK.setPhoneNumber(() -> LoginController.getInstance().getPhone());
        upgradeSDK.setAppLanguage(() -> "zh-CN");
        upgradeSDK.setChannel("channel");
        DialogHelper.getInstance().isUpgradeDialogShowing();
        upgradeSDK.setNotifyParams(new UpgradeConfig.IGetNotifyParams() {
            @Override
            public String getNotifyTitle() {
                return "慧充升级";
            }

            @Override
            public String getNotifyText() {
                return "下载新版本";
            }

            @Override
            public String getNotifyTicker() {
                return "";
            }

            @Override
            public int getIconId() {
                return R.mipmap.ic_logo;
            }
        });
        // Initialization runs after every setter above, so it starts with the host, identity
        // providers and notification texts already in place.
        UpgradeSDK.getInstance().AsyncInitImmediately(this,true);
    }


    /**
     * On login, it auto-signs the app-scene privacy agreement and then loads the remote index.
     * This replaces the bundled local page that is shown while logged out.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LoginController.ACTION_ACCOUNT_LOGIN.equals(intent.getAction())) {
                PrivacyUtils.autoSign(PrivacyUtils.SCENE_MAP_KEY_APP);
                if (mWebAssembler != null && mWebAssembler.getWebView() != null) {
                    mWebAssembler.loadUrl(getIndexUrl());
                }
            }
        }
    };
    private ValueCallback<Uri> uploadMessage;
    /**
     * File-chooser callback stored by onShowFileChooser. It is answered and cleared in
     * onActivityResultAboveL.
     */
    public IValueCallback<Uri[]> newUploadMessageAboveL;
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    private boolean hasAboveL() {
        return newUploadMessageAboveL != null;
    }

    private void onReceiveValue(Uri[] results) {
        if (newUploadMessageAboveL != null) {
            newUploadMessageAboveL.onReceiveValue(results);
        }
    }

    /**
     * Builds the WebAssembler inside web_parent, applies the settings and loads the first page.
     * onRenderProcessGone calls it again to rebuild a fresh web view.
     */
    private void showHomeView() {
        // 构建MixWebView，即一个MixWebView桥接类
        mWebAssembler = new WebAssembler.Builder(MainActivity.this)
                .addWebViewFactory(new FusionWebViewFactory())
                .addParentLayout(findViewById(R.id.web_parent), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .addRegionBusinessSetting(new RegionBusinessSetting() {
                    @Override
                    public boolean isWhiteUrl(Context context, String url) {
                        // Whitelist checks go to a new EpowerBusinessAgent on each call.
                        return new EpowerBusinessAgent().isWhiteUrl(MainActivity.this, url);
                    }


                    @Override
                    public void dealPerformanceInfo(String url, JSONObject metrics) {
                        super.dealPerformanceInfo(url, metrics);
                        Map<String, Object> param = new HashMap<>();
                        param.put("url", url);
                        param.put("is_offline", metrics.optInt("is_offline", 0));
                        param.put("hit_count", metrics.optInt("hit_count", 0));
                        param.put("launch_state", metrics.optInt("launch_state", -1));
                        param.put("net_state", metrics.optInt("net_state", -1));
                        param.put("behavior_id", metrics.optString("behavior_id", "null"));
                        param.put("metrics", metrics.toString());
                        FusionUtilKt.trackEvent("tech_na_web_performace", param);
                    }

                })
                .addWebChromeClient(new MixWebChromeClient() {
                    @Override
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                        super.onConsoleMessage(message, lineNumber, sourceID);
                    }

                    @Override
                    public boolean onConsoleMessage(IConsoleMessage consoleMessage) {
                        return super.onConsoleMessage(consoleMessage);
                    }

                    @Override
                    public boolean onJsAlert(IWebView view, String url, String message, IJsResult result) {
                        return super.onJsAlert(view, url, message, result);
                    }

                    @Override
                    public boolean onJsBeforeUnload(IWebView view, String url, String message, IJsResult result) {
                        return super.onJsBeforeUnload(view, url, message, result);
                    }

                    @Override
                    public boolean onJsConfirm(IWebView view, String url, String message, IJsResult result) {
                        return super.onJsConfirm(view, url, message, result);
                    }

                    @Override
                    public boolean onJsPrompt(IWebView view, String url, String message, String defaultValue, IJsPromptResult result) {
                        return super.onJsPrompt(view, url, message, defaultValue, result);
                    }

                    @Override
                    public boolean onJsTimeout() {
                        return super.onJsTimeout();
                    }

                    @Override
                    public boolean onShowFileChooser(IWebView webView, IValueCallback<Uri[]> filePathCallback,
                                                     IFileChooserParams fileChooserParams) {
                        // Returning true below means the activity now owns this callback and must
                        // answer it after the chooser finishes.
                        newUploadMessageAboveL = filePathCallback;
                        openImageChooserActivity(fileChooserParams.getAcceptTypes());
                        return true;
                    }

                    @Override
                    public void onPermissionRequest(IPermissionRequest request) {
                        // Stored before the loop so that onRequestPermissionsResult can answer it
                        // later.
                        mPermissionRequest = request;
                        String[] resources = request.getResources();
                        // The first resource whose Android permission is missing triggers a
                        // request for the mapped permissions of all resources, and the page's
                        // answer is deferred. For example, with [audio, video], RECORD_AUDIO
                        // granted and CAMERA missing, both permissions are requested. Resources
                        // outside the three checked types are not checked at all.
                        for (String resource : resources) {
                            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                                if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(MainActivity.this, convertToManifestPermissions(resources), REQUEST_CODE_WEBVIEW_PERMISSION);
                                    return;
                                }
                            } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(MainActivity.this, convertToManifestPermissions(resources), REQUEST_CODE_WEBVIEW_PERMISSION);
                                    return;
                                }
                            } else if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource)) {
                                if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(MainActivity.this, convertToManifestPermissions(resources), REQUEST_CODE_WEBVIEW_PERMISSION);
                                    return;
                                }
                            }
                        }
                        // Reached only when no mapped permission is missing, so every requested
                        // resource is granted at once.
                        request.grant(resources);
                    }
                })
                .addWebViewClient(new MixWebViewClient() {
                    @Override
                    public void onReceivedError(IWebView view, IWebResourceRequest request, IWebResourceError error) {
                        super.onReceivedError(view, request, error);
                    }

                    @Override
                    public void onReceivedError(IWebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }

                    @Override
                    public void onReceivedHttpError(IWebView view, IWebResourceRequest request, IWebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                    }

                    @Override
                    public boolean onRenderProcessGone(IWebView view, IRenderProcessGoneDetail detail) {
                        // A renderer that was not a crash, such as one the system killed, is
                        // rebuilt. The old view is destroyed and detached, and then a new
                        // assembler is built. Returning true reports the loss as handled. A real
                        // crash returns false and gets the default handling.
                        if (!detail.didCrash()) {
                            if (mWebAssembler != null && mWebAssembler.getWebView() != null) {
                                mWebAssembler.getWebView().onDestroy();
                                ViewGroup webParent = findViewById(R.id.web_parent);
                                webParent.removeAllViews();
                                LogUtils.e("--removeView--");
                                // Cleared before the rebuild, so that code running in between sees
                                // no assembler. showHomeView assigns the new one.
                                mWebAssembler = null;
                                showHomeView();
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(IWebView view, String url) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(IWebView view, IWebResourceRequest request) {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                })
                .build();
        findViewById(R.id.web_parent).setVisibility(View.VISIBLE);
        if (mWebAssembler != null && mWebAssembler.getWebView() != null) {
            // Fixes text zoom at 100 percent, so the page keeps its designed size whatever the
            // system font scale.
            mWebAssembler.getWebView().getWebSettings().setTextZoom(100);
            // Marks the renderer as important and keeps that priority even when the view is not
            // visible, because the second argument false does not waive it.
            mWebAssembler.getWebView().setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
            // The Omega JS SDK can only be attached to a platform WebView instance.
            if (mWebAssembler.getWebView() instanceof WebView) {
                OmegaSDK.addJsOmegaSDK((WebView) mWebAssembler.getWebView());
            }
            // A logged-in user gets the remote index, and a logged-out user gets the bundled asset
            // page. A later login broadcast switches the view to the index.
            if (LoginController.getInstance().isLoginNow()) {
                mWebAssembler.loadUrl(getIndexUrl());
            } else {
                mWebAssembler.loadUrl("file:///android_asset/dist/index.html");
            }
        }
    }

    /**
     * Maps web resources to Android permissions in order and drops unknown resources. For example,
     * [video, audio] becomes [CAMERA, RECORD_AUDIO], and an empty input gives an empty array.
     */
    private String[] convertToManifestPermissions(String[] resources) {
        List<String> permissions = new ArrayList<String>();
        for (String resource : resources) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        return permissions.toArray(new String[0]);
    }


    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {

    }

    private void openImageChooserActivity(String[] types) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, types);
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first offered to AppPermissionUtil for location settings, whatever the
        // request code.
        AppPermissionUtil.handleLocSettingResult(this, requestCode);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Returns early when no chooser callback is pending.
            if (null == uploadMessage && !hasAboveL())
                return;
            // Null when the pick was cancelled or returned no intent.
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();
            if (hasAboveL()) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    /**
     * Builds the Uri array for the stored callback. Multiple picks come from ClipData. When the
     * intent also carries a data string, that single URI replaces the ClipData array. A cancelled
     * pick or a null intent passes null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Log.d("chooser", "onActivityResultAboveL");
        if (requestCode != FILE_CHOOSER_RESULT_CODE || !hasAboveL())
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        onReceiveValue(results);
        // Cleared so the callback is answered only once.
        newUploadMessageAboveL = null;
    }

    /**
     * Modes 2, 3 and 4 map to the pre, test and daily hosts, and any other mode gets production.
     * Unlike getApiDomain, this does not check whether the build is debuggable. Every URL already
     * has a query string, which is why callers append with "&".
     */
    private String getIndexUrl() {
        switch (EnvSet.getInstance().getServerMode()) {
            case 2:
                return "https://h5-pre.intra.corp-api.example/h5/toolbox?_navbarHidden=1";
            case 3:
                return "http://h5-test.intra.corp-api.example/h5/toolbox?_navbarHidden=1";
            case 4:
                return "http://h5-daily.intra.corp-api.example/h5/toolbox?_navbarHidden=1";
        }
        return "https://h5.corp-api.example/h5/toolbox?_navbarHidden=1";
    }

    /**
     * Applies the same "url" forwarding as onCreate to an instance that is already running. Push
     * links are not handled here.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mJumpUrl = intent.getExtras().getString("url");
            if (!TextUtils.isEmpty(mJumpUrl)) {
                Intent mIntent = new Intent(this, FusionWebActivity.class);
                mIntent.putExtra("url", mJumpUrl);
                startActivity(mIntent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the web history while there is any, and only then does the exit logic
        // run.
        if (mWebAssembler != null && mWebAssembler.getWebView() != null && mWebAssembler.getWebView().canGoBack()) {
            mWebAssembler.getWebView().goBack();
        } else {
            exitByDoubleClick();
        }
    }

    /**
     * The first press shows a toast and opens a 2000 ms window, and a second press inside that
     * window finishes the activity. For example, presses at 0 ms and 1500 ms exit, while presses
     * at 0 ms and 2500 ms show the toast twice. Each first press starts a new Timer.
     */
    private void exitByDoubleClick() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, R.string.ask_quit, Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        UpgradeSDK.getInstance().onDestroy();
    }

    @Override
    public void showPermissionTips() {
        View view = findViewById(R.id.layout_permission_tips);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePermissionTips() {
        View view = findViewById(R.id.layout_permission_tips);
        view.setVisibility(View.GONE);
    }

    /**
     * Every result first goes to AppPermissionUtil for location handling, and both tip panels are
     * hidden. Then a pending web request is granted only if every result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppPermissionUtil.handleLocPMSResult(this, requestCode, permissions, grantResults);
        hidePermissionTips();
        hideCameraTips();
        if (requestCode == REQUEST_CODE_WEBVIEW_PERMISSION && mPermissionRequest != null) {
            // Starts false for an empty array, which Android returns when a request is
            // interrupted, so that case denies.
            boolean allGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                // Grants all the resources the page asked for, including ones that had no Android
                // permission to check.
                mPermissionRequest.grant(mPermissionRequest.getResources());
            } else {
                mPermissionRequest.deny();
            }
            mPermissionRequest = null;
        }
    }

    @Override
    public void showCameraTips() {
        View view = findViewById(R.id.layout_camera_tips);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCameraTips() {
        View view = findViewById(R.id.layout_camera_tips);
        view.setVisibility(View.GONE);
    }
}
