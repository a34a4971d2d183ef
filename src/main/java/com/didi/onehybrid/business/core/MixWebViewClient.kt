/*
 * Adapts WebView client callbacks to a single FunctionItem installed by bind: every callback is
 * logged through FusionLog, and those for URL loading, page start and finish, resource loading,
 * request interception and load errors are also passed on to that item. Until bind runs, the item
 * is null, so loading is not overridden, no response is intercepted and forwarded events are only
 * logged. The request-object overloads ask the item first and then fall back to the string-URL
 * overloads, so the item can be asked twice for one request. Redirect loops, form resubmission,
 * SSL errors, client certificates and HTTP auth are refused without consulting the item.
 */
package com.didi.onehybrid.business.core

import android.graphics.Bitmap
import android.os.Message
import android.view.KeyEvent

import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.core.IWebViewClient
import com.didi.onehybrid.api.wrapper.IClientCertRequest
import com.didi.onehybrid.api.wrapper.IHttpAuthHandler
import com.didi.onehybrid.api.wrapper.IRenderProcessGoneDetail
import com.didi.onehybrid.api.wrapper.ISafeBrowsingResponse
import com.didi.onehybrid.api.wrapper.ISslError
import com.didi.onehybrid.api.wrapper.ISslErrorHandler
import com.didi.onehybrid.api.wrapper.IWebResourceError
import com.didi.onehybrid.api.wrapper.IWebResourceRequest
import com.didi.onehybrid.api.wrapper.IWebResourceResponse
import com.didi.onehybrid.business.function.FunctionItem
import com.didi.onehybrid.util.log.FusionLog

open class MixWebViewClient : IWebViewClient {
    private val TAG = "MixWebViewClient"
    /**
     * Becomes true on the first bind and is never reset here.
     */
    var isBind = false

    /**
     * Only one item is held; null until bind.
     */
    private var headerItem: FunctionItem? = null

    /**
     * A later call replaces the earlier item instead of chaining it.
     */
    fun bind(header: FunctionItem) {
        isBind = true
        headerItem = header
    }

    override fun shouldOverrideUrlLoading(view: IWebView?, url: String?): Boolean {
        // Both a missing item and a null-safe miss give false, which leaves the load to the
        // WebView.
        val response = headerItem?.shouldOverrideUrlLoading(view, url) ?: false
        FusionLog.log(TAG, "shouldOverrideUrlLoading(url) called with: view = $view,response is $response , url = $url")
        return response
    }

    override fun shouldOverrideUrlLoading(view: IWebView?, request: IWebResourceRequest): Boolean {
        var response = headerItem?.shouldOverrideUrlLoading(view, request) ?: false
        FusionLog.log(TAG, "shouldOverrideUrlLoading(request) called with: view = $view,response is $response , url = ${request.url}")
        // If the item declines the request form, the string overload runs next, so a subclass
        // overriding only that overload is still reached.
        if (!response) {
            response = shouldOverrideUrlLoading(view, request.url.toString())
        }
        return response
    }

    override fun onPageStarted(view: IWebView?, url: String?, favicon: Bitmap?) {
        FusionLog.log(TAG, "onPageStarted() called with: view = $view, url = $url, favicon = $favicon")
        headerItem?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: IWebView?, url: String?) {
        FusionLog.log(TAG, "onPageFinished() called with: view = $view, url = $url")
        headerItem?.onPageFinished(view, url)
    }

    override fun onLoadResource(view: IWebView?, url: String?) {
        FusionLog.log(TAG, "onLoadResource() called with: view = $view, url = $url")
        headerItem?.onLoadResource(view, url)
    }

    override fun onPageCommitVisible(view: IWebView?, url: String?) {
        // Logged only; the item is not told about this event.
        FusionLog.log(TAG, "onPageCommitVisible() called with: view = $view, url = $url")
    }

    override fun shouldInterceptRequest(view: IWebView?, url: String?): IWebResourceResponse? {
        var response = headerItem?.shouldInterceptRequest(view, url)
        // Logs only whether the item returned a response, not its contents.
        FusionLog.log(TAG, "shouldInterceptRequest() api<21 called with: resource form cache :--${response!=null}, url = $url")
        return response
    }

    override fun shouldInterceptRequest(view: IWebView?, request: IWebResourceRequest?): IWebResourceResponse? {
        // The timing covers only the item's request-form lookup, not the string-URL fallback
        // below.
        val start = System.currentTimeMillis()
        var response = headerItem?.shouldInterceptRequest(view, request)
        val end = System.currentTimeMillis()
        FusionLog.log(TAG, "shouldInterceptRequest() called with: resource cache is $response, cost time is ${end - start} request = ${request?.url?.toString()}")
        // On a miss, the URL is retried through the string overload; if request is null, that
        // overload receives a null URL.
        if (response == null) {
            response = shouldInterceptRequest(view, request?.url?.toString())
        }
        return response
    }

    override fun onTooManyRedirects(view: IWebView?, cancelMsg: Message?, continueMsg: Message?) {
        // Sending the cancel message stops the redirect chain; continueMsg is never sent.
        cancelMsg?.sendToTarget()
        FusionLog.log(TAG, "onTooManyRedirects() called with: view = $view, cancelMsg = $cancelMsg, continueMsg = $continueMsg")
    }

    override fun onReceivedError(view: IWebView?, errorCode: Int, description: String?, failingUrl: String?) {
        FusionLog.log(TAG, "onReceivedError() called with: view = $view, errorCode = $errorCode, description = $description, failingUrl = $failingUrl")
        headerItem?.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(view: IWebView?, request: IWebResourceRequest, error: IWebResourceError) {
        FusionLog.log(TAG, "onReceivedError() called with: view = $view, request = ${request.url}, errorcode = ${error.errorCode} , errorDescription= ${error.description}")
        headerItem?.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: IWebView?, request: IWebResourceRequest, errorResponse: IWebResourceResponse) {
        FusionLog.log(TAG, "onReceivedHttpError() called with: view = $view, request = ${request.url}, errorResponse = $errorResponse")
        headerItem?.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onFormResubmission(view: IWebView?, dontResend: Message?, resend: Message?) {
        // The page is not resubmitted, because only dontResend is sent.
        dontResend?.sendToTarget()
        FusionLog.log(TAG, "onFormResubmission() called with: view = $view, dontResend = $dontResend, resend = $resend")
    }

    override fun doUpdateVisitedHistory(view: IWebView?, url: String?, isReload: Boolean) {
        // Logged only; history updates are not forwarded.
        FusionLog.log(TAG, "doUpdateVisitedHistory() called with: view = $view, url = $url, isReload = $isReload")
    }

    override fun onReceivedSslError(view: IWebView?, handler: ISslErrorHandler, error: ISslError) {
        // Cancelling stops the load instead of proceeding past the certificate error.
        handler.cancel()
        FusionLog.log(TAG, "onReceivedSslError() called with: view = $view, handler = $handler, error = $error")
    }

    override fun onReceivedClientCertRequest(view: IWebView?, request: IClientCertRequest) {
        // No client certificate is ever offered.
        request.cancel()
        FusionLog.log(TAG, "onReceivedClientCertRequest() called with: view = $view, request = $request")
    }

    override fun onReceivedHttpAuthRequest(view: IWebView?, handler: IHttpAuthHandler, host: String?, realm: String?) {
        // No credentials are supplied, so the authentication request is declined.
        handler.cancel()
        FusionLog.log(TAG, "onReceivedHttpAuthRequest() called with: view = $view, handler = $handler, host = $host, realm = $realm")
    }

    override fun shouldOverrideKeyEvent(view: IWebView?, event: KeyEvent?): Boolean {
        FusionLog.log(TAG, "shouldOverrideKeyEvent() called with: view = $view, event = $event")
        // Returning false leaves every key event to the WebView.
        return false
    }

    override fun onUnhandledKeyEvent(view: IWebView?, event: KeyEvent?) {
        FusionLog.log(TAG, "onUnhandledKeyEvent() called with: view = $view, event = $event")
    }

    override fun onScaleChanged(view: IWebView?, oldScale: Float, newScale: Float) {
        FusionLog.log(TAG, "onScaleChanged() called with: view = $view, oldScale = $oldScale, newScale = $newScale")
    }

    override fun onReceivedLoginRequest(view: IWebView?, realm: String?, account: String?, args: String?) {
        FusionLog.log(TAG, "onReceivedLoginRequest() called with: view = $view, realm = $realm, account = $account, args = $args")
    }

    override fun onRenderProcessGone(view: IWebView?, detail: IRenderProcessGoneDetail): Boolean {
        FusionLog.log(TAG, "onRenderProcessGone() called with: view = $view, detail = ${detail.didCrash()}")
        // Reports the lost render process as not handled by this client.
        return false
    }

    override fun onSafeBrowsingHit(view: IWebView?, request: IWebResourceRequest, threatType: Int, callback: ISafeBrowsingResponse) {
        // Always asks for the warning interstitial, passing true, whatever the threat type.
        callback.showInterstitial(true)
        FusionLog.log(TAG, "onSafeBrowsingHit() called with: view = $view, request = $request, threatType = $threatType, callback = $callback")
    }

}
