/*
 * Wraps the platform WebView so the rest of the framework can drive it as an IWebView. Framework
 * clients are installed through the two inner adapters, which receive every platform callback and
 * forward it with this view in place of the platform view and each platform object wrapped.
 * Responses returned from interception travel the other way through toPlatform. Bridge modules
 * come from getExportModuleInstance, which picks a constructor argument with moduleArgument and
 * caches one instance per class until onDestroy or recycle clears the cache. Subclasses supply the
 * container for modules by overriding getHybridableContainer.
 */
package com.didi.onehybrid.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.didi.onehybrid.android.webpool.FusionWebViewPool;
import com.didi.onehybrid.android.wrapper.ClientCertRequestImpl;
import com.didi.onehybrid.android.wrapper.ConsoleMessageImpl;
import com.didi.onehybrid.android.wrapper.CustomViewCallbackImpl;
import com.didi.onehybrid.android.wrapper.FileChooserParamsImpl;
import com.didi.onehybrid.android.wrapper.GeolocationPermissionsCallbackImpl;
import com.didi.onehybrid.android.wrapper.HttpAuthHandlerImpl;
import com.didi.onehybrid.android.wrapper.IWebResourceErrorImpl;
import com.didi.onehybrid.android.wrapper.JsPromptResultImpl;
import com.didi.onehybrid.android.wrapper.JsResultImpl;
import com.didi.onehybrid.android.wrapper.PermissionRequestImpl;
import com.didi.onehybrid.android.wrapper.QuotaUpdaterImpl;
import com.didi.onehybrid.android.wrapper.RenderProcessGoneDetailImpl;
import com.didi.onehybrid.android.wrapper.SafeBrowsingResponseImpl;
import com.didi.onehybrid.android.wrapper.SslErrorHandlerImpl;
import com.didi.onehybrid.android.wrapper.SslErrorImpl;
import com.didi.onehybrid.android.wrapper.ValueCallbackImpl;
import com.didi.onehybrid.android.wrapper.WebResourceRequestImpl;
import com.didi.onehybrid.android.wrapper.WebResourceResponseImpl;
import com.didi.onehybrid.android.wrapper.WebSettingsImpl;
import com.didi.onehybrid.api.core.IWebChromeClient;
import com.didi.onehybrid.api.core.IWebSettings;
import com.didi.onehybrid.api.core.IWebView;
import com.didi.onehybrid.api.core.IWebViewClient;
import com.didi.onehybrid.api.wrapper.IValueCallback;
import com.didi.onehybrid.api.wrapper.IWebBackForwardList;
import com.didi.onehybrid.api.wrapper.IWebResourceResponse;
import com.didi.onehybrid.business.defaultimpl.DefaultUpdateUIHandler;
import com.didi.onehybrid.business.defaultimpl.DefaultWebBackForwardList;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.container.IWebContainer;
import com.didi.onehybrid.container.UpdateUIHandler;
import com.didi.onehybrid.jsbridge.BridgeModuleController;
import com.didi.onehybrid.jsbridge.IBridgeInvoker;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * The platform WebView as an IWebView. The framework's clients are adapted to the platform ones
 * with the android/wrapper classes, and the view keeps the framework's per-page state: extras,
 * the bridge invoker, the UI handler and one instance of each bridge module asked for.
 */
public class FusionBaseWebView extends WebView implements IWebView {

    /**
     * Values attached to the current page; cleared by both onDestroy and recycle, so a view taken
     * back from the pool starts with none.
     */
    private final Map<String, Object> extras = new HashMap<>();
    /**
     * Cache of bridge modules keyed by class; only non-null instances are stored, so a module
     * whose creation failed is tried again on the next request.
     */
    private final Map<Class<?>, Object> moduleInstances = new HashMap<>();
    /**
     * Stays null until setBridgeInvoker is called, and is kept across recycle and onDestroy.
     */
    private IBridgeInvoker bridgeInvoker;
    /**
     * Starts as the default handler; setUpdateUIHandler replaces it as given, null included.
     */
    private UpdateUIHandler updateUIHandler = new DefaultUpdateUIHandler();
    /**
     * Created on the first getWebSettings call and reused afterwards.
     */
    private IWebSettings webSettings;

    public FusionBaseWebView(Context context) {
        super(context);
    }

    public FusionBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setWebViewClient(IWebViewClient client) {
        // A null client installs a plain WebViewClient, so the platform's default behaviour
        // applies; any other client is reached through ClientAdapter.
        super.setWebViewClient(client == null ? new WebViewClient() : new ClientAdapter(client));
    }

    @Override
    public void setWebChromeClient(IWebChromeClient client) {
        // Null removes the chrome client; otherwise ChromeClientAdapter forwards every callback.
        super.setWebChromeClient(client == null ? null : new ChromeClientAdapter(client));
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        // The method reference turns the framework listener into the platform one, passing the
        // same five arguments through in order.
        super.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    @Override
    public void setExtraData(String key, Object value) {
        extras.put(key, value);
    }

    @Override
    public Object getExtraData(String key) {
        return extras.get(key);
    }

    /**
     * Runs on the main thread; a call from another thread is posted there.
     */
    @Override
    public void evaluateJavascript(String script, IValueCallback<String> result) {
        // The callback is adapted once, so both the direct and the posted path deliver the result
        // to the same IValueCallback.
        ValueCallback<String> callback = result == null ? null : result::onReceiveValue;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.evaluateJavascript(script, callback);
        } else {
            // Off the main thread the script is queued on a new main-looper Handler, so it runs
            // after this method has returned.
            new Handler(Looper.getMainLooper()).post(() -> FusionBaseWebView.super.evaluateJavascript(script, callback));
        }
    }

    @Override
    public IWebSettings getWebSettings() {
        // The wrapper is made over getSettings() once; later calls return the same IWebSettings.
        if (webSettings == null) {
            webSettings = new WebSettingsImpl(getSettings());
        }
        return webSettings;
    }

    @Override
    public void setWebContentsDebugEnabled(boolean enabled) {
        // Static platform switch, so it affects every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    /**
     * Leaves its parent, drops the page state and destroys the platform view.
     */
    @Override
    public void onDestroy() {
        // Loading is stopped and the view taken out of its parent before destroy() is called last.
        stopLoading();
        ViewParent parent = getParent();
        // Only a ViewGroup parent can remove the view; any other parent is left as it is.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        // Dropping module instances and extras here keeps them from outliving the view.
        moduleInstances.clear();
        extras.clear();
        removeAllViews();
        destroy();
    }

    @Override
    public String getType() {
        return "android";
    }

    /**
     * Back into the web view pool, or destroyed when the pool does not take it.
     */
    @Override
    public void recycle() {
        // Module instances and extras are cleared before the view goes back to the pool, so the
        // next page builds fresh modules; the bridge invoker, UI handler and settings wrapper
        // remain.
        moduleInstances.clear();
        extras.clear();
        // The pool decides whether it keeps the view; when release returns false the view is
        // destroyed here instead.
        if (!FusionWebViewPool.INSTANCE.release(this)) {
            destroy();
        }
    }

    @Override
    public void setBridgeInvoker(IBridgeInvoker invoker) {
        this.bridgeInvoker = invoker;
    }

    @Override
    public IBridgeInvoker getBridgeInvoker() {
        return bridgeInvoker;
    }

    /**
     * One instance per module class and web view, made on first request through the class's
     * constructor taking an IWebView, an IWebContainer or a HybridableContainer (in that order).
     */
    @Override
    public Object getExportModuleInstance(Class<?> clazz) {
        // A null class yields null and nothing is cached.
        if (clazz == null) {
            return null;
        }
        Object instance = moduleInstances.get(clazz);
        if (instance == null) {
            // BridgeModuleController builds the module with the argument chosen by moduleArgument,
            // which may be null.
            instance = BridgeModuleController.getExportModuleInstance(clazz, moduleArgument(clazz));
            if (instance != null) {
                moduleInstances.put(clazz, instance);
            }
        }
        return instance;
    }

    /**
     * Looks only at the first parameter of each public constructor and skips no-argument ones. For
     * a class with constructors (HybridableContainer) and (IWebContainer), both flags become true;
     * the container is returned when it is also an IWebContainer, otherwise the container or null.
     * A constructor starting with IWebView returns this view at once, whatever its place in the
     * list.
     */
    private Object moduleArgument(Class<?> clazz) {
        boolean container = false;
        boolean webContainer = false;
        for (Constructor<?> constructor : clazz.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 0) {
                continue;
            }
            if (types[0] == IWebView.class) {
                return this;
            }
            webContainer |= types[0] == IWebContainer.class;
            container |= types[0] == HybridableContainer.class;
        }
        // In this class the container is null, so the container cases return null unless a
        // subclass overrides getHybridableContainer.
        HybridableContainer hybridableContainer = getHybridableContainer();
        // The IWebContainer form is chosen only when the container actually implements
        // IWebContainer.
        if (webContainer && hybridableContainer instanceof IWebContainer) {
            return hybridableContainer;
        }
        // A class whose constructors take none of the three types gets null.
        return container ? hybridableContainer : null;
    }

    /**
     * The container modules of this view are made with; a plain web view has none.
     */
    protected HybridableContainer getHybridableContainer() {
        // Subclasses that live in a container override this so modules receive that container.
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setUpdateUIHandler(UpdateUIHandler handler) {
        this.updateUIHandler = handler;
    }

    @Override
    public UpdateUIHandler getUpdateUIHandler() {
        return updateUIHandler;
    }

    /**
     * The activity behind the view's context, through any wrappers.
     */
    @Override
    public Activity getActivity() {
        // Unwraps ContextWrapper layers until an Activity appears. Example: a ContextThemeWrapper
        // around an Activity is unwrapped once and the Activity is returned on the second pass;
        // once a context is no longer a ContextWrapper the loop ends with null.
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public IWebBackForwardList copyBackForwardLists() {
        // Each call wraps a fresh platform copy, so later navigation does not change the returned
        // list.
        return new DefaultWebBackForwardList(copyBackForwardList());
    }

    /**
     * A status of 0 (never set) cannot go into the platform's full constructor, so such a
     * response is made with the three-argument one and its headers set afterwards.
     */
    private static WebResourceResponse toPlatform(IWebResourceResponse response) {
        // Null tells the platform to load the resource itself.
        if (response == null) {
            return null;
        }
        // A response that already wraps a platform response is returned as that object, without
        // rebuilding it.
        if (response.getOriginEntity() instanceof WebResourceResponse) {
            return (WebResourceResponse) response.getOriginEntity();
        }
        // When the platform constructor rejects the status code or reason phrase with
        // IllegalArgumentException, control falls through to the three-argument form below.
        if (response.getStatusCode() > 0) {
            try {
                return new WebResourceResponse(response.getMimeType(), response.getEncoding(),
                        response.getStatusCode(), response.getReasonPhrase(),
                        response.getResponseHeaders(), response.getData());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Fallback keeps the mime type, encoding and data but not the status code or reason
        // phrase.
        WebResourceResponse platform = new WebResourceResponse(response.getMimeType(), response.getEncoding(),
                response.getData());
        // Headers are copied only when present, leaving the platform's own when null.
        if (response.getResponseHeaders() != null) {
            platform.setResponseHeaders(response.getResponseHeaders());
        }
        return platform;
    }

    /**
     * Every override passes the outer view instead of the platform view and wraps each platform
     * object in a new wrapper per call; return values go back to the platform unchanged.
     */
    private final class ClientAdapter extends WebViewClient {
        private final IWebViewClient client;

        ClientAdapter(IWebViewClient client) {
            this.client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The result decides whether the WebView goes on to load the url itself; both
            // overloads are forwarded.
            return client.shouldOverrideUrlLoading(FusionBaseWebView.this, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(FusionBaseWebView.this, new WebResourceRequestImpl(request));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.onPageStarted(FusionBaseWebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(FusionBaseWebView.this, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            client.onLoadResource(FusionBaseWebView.this, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            client.onPageCommitVisible(FusionBaseWebView.this, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Whatever the client returns goes through toPlatform, where null lets the WebView
            // fetch the resource.
            return toPlatform(client.shouldInterceptRequest(FusionBaseWebView.this, url));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return toPlatform(client.shouldInterceptRequest(FusionBaseWebView.this, new WebResourceRequestImpl(request)));
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            // The Message objects pass through unwrapped, so the client answers by sending one of
            // them.
            client.onTooManyRedirects(FusionBaseWebView.this, cancelMsg, continueMsg);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(FusionBaseWebView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(FusionBaseWebView.this, new WebResourceRequestImpl(request), new IWebResourceErrorImpl(error));
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            client.onReceivedHttpError(FusionBaseWebView.this, new WebResourceRequestImpl(request),
                    new WebResourceResponseImpl(errorResponse));
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            client.onFormResubmission(FusionBaseWebView.this, dontResend, resend);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            client.doUpdateVisitedHistory(FusionBaseWebView.this, url, isReload);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The client continues or cancels the load through the wrapped handler.
            client.onReceivedSslError(FusionBaseWebView.this, new SslErrorHandlerImpl(handler), new SslErrorImpl(error));
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            client.onReceivedClientCertRequest(FusionBaseWebView.this, new ClientCertRequestImpl(request));
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            client.onReceivedHttpAuthRequest(FusionBaseWebView.this, new HttpAuthHandlerImpl(handler), host, realm);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return client.shouldOverrideKeyEvent(FusionBaseWebView.this, event);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            client.onUnhandledKeyEvent(FusionBaseWebView.this, event);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            client.onScaleChanged(FusionBaseWebView.this, oldScale, newScale);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            client.onReceivedLoginRequest(FusionBaseWebView.this, realm, account, args);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The client's result goes straight back to the platform as its answer to the render
            // process loss.
            return client.onRenderProcessGone(FusionBaseWebView.this, new RenderProcessGoneDetailImpl(detail));
        }

        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType,
                                      SafeBrowsingResponse callback) {
            client.onSafeBrowsingHit(FusionBaseWebView.this, new WebResourceRequestImpl(request), threatType,
                    new SafeBrowsingResponseImpl(callback));
        }
    }

    /**
     * Same pattern as ClientAdapter for chrome callbacks; some callbacks carry no view and are
     * forwarded without one.
     */
    private final class ChromeClientAdapter extends WebChromeClient {
        private final IWebChromeClient client;

        ChromeClientAdapter(IWebChromeClient client) {
            this.client = client;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            client.onProgressChanged(FusionBaseWebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            client.onReceivedTitle(FusionBaseWebView.this, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The client's true means it handles the dialog and settles it through the wrapped
            // result.
            return client.onJsAlert(FusionBaseWebView.this, url, message, new JsResultImpl(result));
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return client.onJsConfirm(FusionBaseWebView.this, url, message, new JsResultImpl(result));
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return client.onJsPrompt(FusionBaseWebView.this, url, message, defaultValue, new JsPromptResultImpl(result));
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return client.onJsBeforeUnload(FusionBaseWebView.this, url, message, new JsResultImpl(result));
        }

        @Override
        public boolean onJsTimeout() {
            return client.onJsTimeout();
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            // The older console overload is forwarded with its raw arguments.
            client.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return client.onConsoleMessage(new ConsoleMessageImpl(consoleMessage));
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // The wrapped callback lets the client deliver the chosen Uri array back to the
            // platform.
            return client.onShowFileChooser(FusionBaseWebView.this, new ValueCallbackImpl<>(filePathCallback),
                    new FileChooserParamsImpl(fileChooserParams));
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            client.openFileChooser(new ValueCallbackImpl<>(uploadFile), acceptType, capture);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            client.onPermissionRequest(new PermissionRequestImpl(request));
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The fullscreen view is passed as the platform gave it; only the callback is wrapped.
            client.onShowCustomView(view, new CustomViewCallbackImpl(callback));
        }

        @Override
        public void onHideCustomView() {
            client.onHideCustomView();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            client.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissionsCallbackImpl(callback));
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                            long estimatedDatabaseSize, long totalQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // The client raises or keeps the quota through the wrapped updater.
            client.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota,
                    new QuotaUpdaterImpl(quotaUpdater));
        }
    }
}
