/*
 * Shows a web page described by a HybridModel in a FusionWebView and acts as the container that
 * hybrid modules call back into. onCreate injects the Intent extras and finishes at once if no
 * model arrived. It then starts the timing recorders and a local broadcast receiver, and
 * onViewCreated builds the title bar, configures the web view and loads the model's URL. Modules
 * register request codes here, and the result callbacks route results back to them by code. Back
 * presses pass a confirm-dialog check, then onGoBack picks between a page listener, a target
 * Intent, web history and finishing.
 */
package com.garmetro.garvilix.hybrid.entrance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.FusionEngine;
import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.container.UpdateUIHandler;
import com.didichuxing.omega.sdk.analysis.OmegaWebViewClient;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.garvilix.ui.titlebar.CommonTitleBar;
import com.garmetro.garvilix.base.hybrid.R;
import com.garmetro.garvilix.hybrid.framework.CFWebChromeClient;
import com.garmetro.garvilix.hybrid.framework.CFWebViewClient;
import com.garmetro.garvilix.hybrid.framework.FusionTimeRecorder;
import com.garmetro.garvilix.hybrid.framework.HybridProvider;
import com.garmetro.garvilix.hybrid.framework.PageTimeRecorder;
import com.garmetro.garvilix.hybrid.module.AbstractHybridModule;
import com.garmetro.garvilix.hybrid.module.HybridContainer;
import com.garmetro.garvilix.hybrid.module.HybridModel;
import com.garmetro.garvilix.hybrid.module.RequestCodeGenerator;
import com.garmetro.garvilix.hybrid.module.RunningStateModule;
import com.garmetro.garvilix.hybrid.module.SchemeDelegate;
import com.garmetro.garvilix.hybrid.module.filechooser.FileChooser;
import com.garmetro.garvilix.hybrid.module.filechooser.FileChooserOpener;
import com.garmetro.garvilix.hybrid.module.filechooser.FileChooserParams;
import com.garmetro.garvilix.hybrid.util.NetworkUtil;
import com.garmetro.garvilix.hybrid.util.ViewTree;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fusion容器页
 *
 */
@Route(path = "/hybrid/hybridActivity")
public class HybridActivity extends FragmentActivity implements FileChooserOpener,
        HybridableContainer, HybridContainer, UpdateUIHandler {

    /**
     * Filled from the Intent during injection in onCreate; if it stays null the activity finishes
     * before any view is set up.
     */
    public HybridModel mHybridModel;

    /**
     * Receives onResultOK(null) every time finish() runs, whether or not the result flag is set;
     * stays null when the extra is absent.
     */
    public SchemeDelegate onResultCallback;

    /**
     * When true, onPause pauses the first video element in the page.
     */
    public boolean isVideoPage;

    private PageTimeRecorder mPageTimeRecorder;
    private FusionTimeRecorder mFusionTimeRecorder;
    /**
     * Held between openFileChooser and the matching result on request code 150, then cleared, so
     * each callback is answered at most once.
     */
    private ValueCallback<Uri[]> mFileChooserCallback;
    private FileChooserParams mFileChooserParams;
    protected FusionWebView mWebView;
    private CommonTitleBar mTitleBar;
    private TextView mShareBtn;
    /**
     * The title bar's back arrow follows the same path as the hardware back key: a confirm dialog
     * may take the press, otherwise onGoBack decides.
     */
    private final View.OnClickListener mLeftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shouldInterceptBackPress()) {
                return;
            }
            HybridActivity.this.onGoBack();
        }
    };
    private final View.OnClickListener mRightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null == mHybridModel) {
                return;
            }
        }
    };

    /**
     * Listens for local broadcasts with the reload action; it only raises mSetResultOk, and the
     * caller sees RESULT_OK once the activity finishes.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null ||
                    intent.getAction() == null) {
                return;
            }
            if ("ACTION_WEB_VIEW_RELOAD".equals(intent.getAction())) {
                mSetResultOk = true;
            }
        }
    };

    private boolean mErrorDialogShowing = false;

    /**
     * Set by onReceiveError and cleared by onPageStart; canGoBack uses it to let the user leave a
     * failed page that otherwise forbids going back.
     */
    private boolean mErrorOccurred = false;
    /**
     * True while an OnBackPressListener is registered; onPageStart clears it, so each new page
     * must register again.
     */
    private boolean mInterceptBackPress = false;
    /**
     * Confirm-on-back settings sent by the page through confirmGoBack; reset to null in onCreate,
     * in onNewIntent and after the user confirms.
     */
    private BackPressData mBackPressData;
    /**
     * When true, both finish variants report RESULT_OK to the caller.
     */
    private boolean mSetResultOk = false;

    /**
     * The last URL that failed to load, which the retry button loads again.
     */
    private String mReloadUrl = null;

    private HybridContainer.OnBackPressListener mBackPressListener;

    /**
     * Maps generated activity request codes to the module that registered them; results are
     * translated back with RequestCodeGenerator.getOriginCode before delivery.
     */
    private HashMap<Integer, AbstractHybridModule> mActivityRCMap =
            new HashMap<Integer, AbstractHybridModule>();

    /**
     * Same mapping for permission requests; codes not found here fall through to the default
     * handling.
     */
    private HashMap<Integer, AbstractHybridModule> mPermissionRcMap =
            new HashMap<Integer, AbstractHybridModule>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the null check, because injection is what fills mHybridModel,
        // onResultCallback and isVideoPage from the Intent.
        ARouter.getInstance().inject(this);
        if (mHybridModel == null) {
            finish();
            return;
        }
        // Pages with neither a title bar nor go-back use the fade animations instead of the
        // default transition.
        if (!mHybridModel.hasTitleBar() && !mHybridModel.hasGoBack()) {
            overridePendingTransition(R.anim.driver_sdk_alpha_goout, R.anim.driver_sdk_alpha_incomming);
        }
        // The recorder keeps the URL and whether the business agent would intercept it.
        mFusionTimeRecorder = new FusionTimeRecorder(mHybridModel.getUrl(),
                FusionEngine.getBusinessAgent().shouldIntercept(this, mHybridModel.getUrl()));
        mFusionTimeRecorder.activityStarted();
        mPageTimeRecorder = new PageTimeRecorder();
        setContentView(R.layout.driver_sdk_activity_fusion);
        mBackPressData = null;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_WEB_VIEW_RELOAD");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, intentFilter);
        // View setup runs last, so the layout is inflated and mFusionTimeRecorder exists when
        // onViewCreated calls beginLoadUrl on it.
        onViewCreated(findViewById(android.R.id.content), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // require yields null when no web view was found, hence the check.
        RunningStateModule runningStateModule = require(RunningStateModule.class);
        if (runningStateModule != null) {
            runningStateModule.onRunningInForeground();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RunningStateModule runningStateModule = require(RunningStateModule.class);
        if (runningStateModule != null) {
            runningStateModule.onRunningInBackground();
        }
        if (isVideoPage) {
            pauseVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        FusionWebView webView = getFusionWebView();
        if (null != webView) {
            // Pauses every audio and video element in the page before the web view is torn down.
            webView.loadUrl("javascript:(function(){Array.prototype.slice.call(document.getElementsByTagName('audio')).concat(Array.prototype.slice.call(document.getElementsByTagName('video'))).forEach(function(av){try{av.pause();}catch(e){console.log(e.stack);}});})();");
            webView.clearFocus();
            webView.removeAllViews();
            webView.onDestory();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mWebView != null) {
            mWebView.onStart();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A registered code goes first to its module with the module's own code; the switch below
        // still runs for the same code afterwards.
        AbstractHybridModule module = mActivityRCMap.get(requestCode);
        if (null != module) {
            module.handleActivityResult(RequestCodeGenerator.getOriginCode(module, requestCode), resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 with RESULT_OK reloads the current page.
                case 1:
                    getFusionWebView().reload();
                    break;
                // 150 is the code openFileChooser starts the chooser with; without stored params
                // the static parser reads the result, otherwise the params that built the intent
                // interpret it.
                case 150:
                    if (mFileChooserCallback != null) {
                        Uri[] results;
                        if (null == mFileChooserParams) {
                            results = FileChooserParams.parseResult(resultCode, data);
                        } else {
                            results = mFileChooserParams.getResult(resultCode, data);
                        }
                        mFileChooserCallback.onReceiveValue(results);
                        mFileChooserCallback = null;
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == 150 &&
                mFileChooserCallback != null) {
            mFileChooserCallback.onReceiveValue(null);
            mFileChooserCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the registering module with its original code; unknown codes go
        // to the default handler.
        AbstractHybridModule module = mPermissionRcMap.get(requestCode);
        if (module != null) {
            module.handleRequestPermissionsResult(
                    RequestCodeGenerator.getOriginCode(module, requestCode),
                    permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored Intent is replaced only for pages whose URL contains "dRecommend"; the fields
        // injected in onCreate are not read again here.
        if (mHybridModel != null && !TextUtils.isEmpty(mHybridModel.getUrl())
                && mHybridModel.getUrl().contains("dRecommend")) {
            setIntent(intent);
        }
        // A new intent drops any confirm-on-back setting left by the previous page.
        mBackPressData = null;
    }

    @Override
    public void finish() {
        // Both sources of the flag, setResultOk and the reload broadcast, take effect here.
        if (mSetResultOk) {
            setResult(Activity.RESULT_OK);
        }
        if (null != onResultCallback) {
            onResultCallback.onResultOK(null);
        }
        super.finish();
    }

    @Override
    public void finish(Intent intent) {
        if (mSetResultOk) {
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWebView != null) {
            mWebView.onStop();
        }
    }

    public void pauseVideo() {
        if (null != mWebView) {
            // Only the first video element in the document is paused.
            mWebView.loadUrl("javascript:document.getElementsByTagName('video')[0].pause()");
        }
    }

    /***********************Public Methods************************/
    @Override
    public HybridModel getHybridModel() {
        return mHybridModel;
    }

    @Override
    public FusionWebView getFusionWebView() {
        return mWebView;
    }

    @Override
    public final Object getExportModuleInstance(Class moduleClass) {
        FusionWebView webView = getFusionWebView();
        // Null when the layout held no FusionWebView.
        return webView != null ? webView.getExportModuleInstance(moduleClass) : null;
    }

    @Override
    public void updateUI(String intent, Object... params) {
        // Empty action strings are ignored.
        if (TextUtils.isEmpty(intent)) {
            return;
        }

        switch (intent) {
            case "com.garmetro.garvilix.base.hybrid.intent.action.SET_TITLE_BAR_RIGHT":
                CommonTitleBar titleBar = getTitleBar();
                if (titleBar == null || params == null || params.length <= 0) {
                    return;
                }
                String text = String.valueOf(params[0]);
                String callback = null;
                if (params.length >= 2) {
                    callback = String.valueOf(params[1]);
                }
                break;
            // Sets the title from params[0], then calls params[1], if present and non-empty, as a
            // global JavaScript function with no arguments; e.g. ("Home", "onTitleSet") loads
            // javascript:onTitleSet();.
            case "com.garmetro.garvilix.base.hybrid.intent.action.ACTION_SET_TITLE_BAR_NAME":
                titleBar = getTitleBar();
                if (titleBar == null || params == null || params.length <= 0) {
                    return;
                }
                String name = String.valueOf(params[0]);
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                titleBar.setTitle(name);
                String callbackMethod = null;
                if (params.length >= 2) {
                    callbackMethod = String.valueOf(params[1]);
                }
                if (!TextUtils.isEmpty(callbackMethod)) {
                    FusionWebView webView = getFusionWebView();
                    if (webView != null) {
                        webView.loadUrl("javascript:" + callbackMethod + "();");
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        // Empty titles are ignored, so the current title stays.
        if (getTitleBar() == null || TextUtils.isEmpty(title)) {
            return;
        }
        getTitleBar().setTitle(title);
    }

    @Override
    public void onPageStart(String url) {
        // Each new page starts with no back-press interception and no error state.
        mInterceptBackPress = false;
        mErrorOccurred = false;
    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Title bar visibility is updated for every URL the web view navigates to, before the
        // provider decides.
        showOrHideTitleBar(url);
        // let the registered hybrid provider intercept the url
        HybridProvider provider = (HybridProvider)
                ARouter.getInstance().build("/fusion/hybridProvider").navigation();
        // When no provider is registered at that path, this returns false and the web view loads
        // the URL itself.
        return provider != null && provider.shouldOverrideUrlLoading(url);
    }

    private void showOrHideTitleBar(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        Uri uri = Uri.parse(url);
        if ("1".equals(uri.getQueryParameter("_navbarHidden"))) {
            mTitleBar.setVisibility(View.GONE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceiveError(String failUrl, int errorCode, String description) {
        // Shows the error layer and binds retry to the failed URL; the flag lets canGoBack allow
        // leaving.
        mErrorOccurred = true;
        mReloadUrl = failUrl;
        findViewById(R.id.error).setVisibility(View.VISIBLE);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.error).setVisibility(View.GONE);
                // mReloadUrl is read at click time, so retry loads the most recent failed URL.
                mWebView.loadUrl(mReloadUrl);
            }
        });
    }

    @Override
    public void dispose() {
        // Goes through finish(), so the result flag and onResultCallback are handled as usual.
        finish();
    }

    @Override
    public FileChooser getFileChooser() {
        // Creates a new FileChooser on each call, bound to the current web view.
        return new FileChooser(getFusionWebView(), this);
    }

    @Override
    public final CommonTitleBar getTitleBar() {
        return mTitleBar;
    }

    @Override
    public void confirmGoBack(JSONObject data) {
        // Replaces any earlier setting; shouldInterceptBackPress reads it on each back press.
        mBackPressData = new BackPressData(data);
    }

    @Override
    public void setOnBackPressListener(HybridContainer.OnBackPressListener listener) {
        mBackPressListener = listener;
        // Passing null unregisters the listener and turns interception off.
        mInterceptBackPress = null != listener;
    }

    @Override
    public void setResultOk() {
        mSetResultOk = true;
    }

    @Override
    public PageTimeRecorder getPageTimeRecorder() {
        return mPageTimeRecorder;
    }

    @Override
    public FusionTimeRecorder getFusionTimeRecorder() {
        return mFusionTimeRecorder;
    }

    @Override
    public void onRequestSetTitle(String title) {
        if (null != mTitleBar) {
            mTitleBar.setTitle(title);
        }
    }

    @Override
    public void registerRequestCode(int requestCode, AbstractHybridModule module, boolean isPermissionRc) {
        if (isPermissionRc) {
            mPermissionRcMap.put(requestCode, module);
        } else {
            mActivityRCMap.put(requestCode, module);
        }
    }
    /***********************File Chooser************************/

    @Override
    public void openFileChooser(WebView webView,
                                ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // Only one chooser request is tracked; a second call before the result overwrites the
        // first callback and params.
        mFileChooserCallback = filePathCallback;
        mFileChooserParams = fileChooserParams;
        // fileChooserParams must be non-null here, since createIntent is called on it; 150 is
        // matched in onActivityResult.
        startActivityForResult(fileChooserParams.createIntent(), 150);
    }

    @Override
    public void onBackPressed() {
        if (shouldInterceptBackPress()) {
            return;
        }
        onGoBack();
    }

    /**
     * Returns true in every branch, so the back event always counts as handled. The checks run in
     * order: back blocked, page listener, target Intent in the model, web history, then finishing.
     */
    protected boolean onGoBack() {

        // When going back is not allowed, the press is swallowed and nothing happens.
        if (!canGoBack()) {
            return true;
        }
        // A page that registered a listener handles the press itself instead of history
        // navigation.
        if (mInterceptBackPress) {
            if (null != mBackPressListener) {
                mBackPressListener.onBackPressed();
            }
            return true;
        }
        WebView webView = getFusionWebView();
        // A target Intent in the model means back opens that screen and closes this one, ignoring
        // web history.
        Intent target = mHybridModel != null ? mHybridModel.getTarget() : null;
        if (target != null) {
            startActivity(target);
            finish();
        } else {
            if (webView == null || !safeCanGoBack()) {
                finish();
            } else {
                // Moves by the negative offset from getSafeBackStep, which is -1 in practice.
                webView.goBackOrForward(getSafeBackStep());
            }
        }
        return true;
    }

    private boolean safeCanGoBack() {
        // True exactly when getSafeBackStep finds a step to take.
        return null != getSafeBackStep();
    }

    private Integer getSafeBackStep() {
        // only the newest history entry is inspected; null when there is nothing to go back to
        WebView webView = getFusionWebView();
        if (webView != null && getFusionWebView().canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            // With n entries the first pass has i = n - 1 and returns; e.g. n = 3 gives step 2 - 3
            // = -1, while n = 1 hits i == 0 and returns null.
            for (int i = history.getSize() - 1; i >= 0; i--) {
                String url = history.getItemAtIndex(i).getUrl();
                if (i == 0) {
                    return null;
                }
                int step = i - history.getSize();
                if (step < 0) {
                    return step;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Built from the page's JSON: the dialog is enabled only when "reset" is 1, appears when the
     * current URL contains "url", and shows "content" as its message.
     */
    private static final class BackPressData {
        private final boolean mShowDialog;
        private final String mUrl;
        private final String mPositiveButton;
        private final String mNegativeButton;
        private final String mContent;

        public BackPressData(JSONObject data) {
            // optInt and optString fall back to 0 and an empty string, so a missing "reset"
            // disables the dialog and a missing "url" means it never matches.
            mShowDialog = data.optInt("reset", 0) == 1;
            mUrl = data.optString("url");
            mPositiveButton = data.optString("okButtonContent");
            mNegativeButton = data.optString("cancelButtonContent");
            mContent = data.optString("content");
        }
    }

    private boolean shouldInterceptBackPress() {
        // Returns true only when a dialog was shown; the caller then skips onGoBack until the user
        // confirms.
        if (mBackPressData != null && mBackPressData.mShowDialog) {
            String url = mWebView.getUrl();
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mBackPressData.mUrl)) {
                return false;
            }
            if (url.contains(mBackPressData.mUrl)) {
                new AlertDialog.Builder(this)
                        .setMessage(mBackPressData.mContent)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming runs the normal back path, then clears the setting so
                                // the next press is not caught again.
                                onGoBack();
                                mBackPressData = null;
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        }
        return false;
    }

    /**
     * Back is allowed with no model, when the model permits it, or when the device is offline;
     * otherwise only after a load error, so a failed page that forbids back can still be left.
     */
    private boolean canGoBack() {
        if (mErrorDialogShowing) {
            return false;
        } else if (mHybridModel == null
                || mHybridModel.hasGoBack()
                || !NetworkUtil.isNetworkConnected(this)) {
            return true;
        } else {
            return mErrorOccurred;
        }
    }

    protected void onViewCreated(View parent, Bundle savedInstanceState) {
        // ViewTree searches from the root view, so the FusionWebView is found by type rather than
        // by id.
        ViewTree viewTree = new ViewTree(parent.getRootView());
        final HybridModel hybridModel = getHybridModel();

        mTitleBar = (CommonTitleBar) findViewById(R.id.cf_titleBar);
        mTitleBar.addLeftImageButton(R.drawable.left_arrow,
                R.id.titlebar_item_left_btn_1).setOnClickListener(mLeftListener);
        // The close button finishes at once, skipping the confirm dialog and web history.
        mTitleBar.addLeftImageButton(R.drawable.close,
                R.id.titlebar_item_left_btn_2)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A preset title is applied only when the model asks for a title bar; page titles from
        // onReceivedTitle still apply later either way.
        if (hybridModel != null && hybridModel.hasTitleBar()) {
            if (!TextUtils.isEmpty(hybridModel.getTitle())) {
                onReceivedTitle(hybridModel.getTitle());
            }
        }

        // Everything below needs the web view; without one no page is configured or loaded.
        mWebView = viewTree.findViewByType(FusionWebView.class);
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            String userAgent = settings.getUserAgentString();
            // Pages are always fetched from the network, and secure pages may not load insecure
            // subresources.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            // 开启omega插件，获取页面埋点
            OmegaSDK.addJsOmegaSDK(mWebView);
            CFWebViewClient cfWebViewClient = new CFWebViewClient(this);
            // Omega's client is handed to CFWebViewClient, and CFWebViewClient is the client
            // installed on the web view.
            cfWebViewClient.setWebviewClient(new OmegaWebViewClient());
            mWebView.setWebViewClient(cfWebViewClient);
            mWebView.setWebChromeClient(new CFWebChromeClient(this));

            if (hybridModel != null && !TextUtils.isEmpty(hybridModel.getUrl())) {
                // Timing starts just before the first load; title bar visibility follows the query
                // of the initial URL.
                mFusionTimeRecorder.beginLoadUrl();
                mWebView.loadUrl(hybridModel.getUrl());
                showOrHideTitleBar(hybridModel.getUrl());
            }
        }
    }

    protected final <T extends BaseHybridModule> T require(Class<T> moduleClass) {
        // Unchecked cast of the web view's module instance; null when there is no web view.
        return (T) getExportModuleInstance(moduleClass);
    }

    /**
     * @return the native Activity instance
     */
    @Override
    public final FragmentActivity getActivity() {
        return this;
    }

    @Override
    public final UpdateUIHandler getUpdateUIHandler() {
        return this;
    }
}
