/*
 * Receives the web view's chrome callbacks, logs each one through FusionLog, and passes progress,
 * titles, alerts, confirms, prompts, console messages and file choosers to the FunctionItem given
 * to bind(). Until bind() is called the head is null, so the boolean callbacks among these return
 * false and the web view falls back to its own handling. The other callbacks are answered here.
 * Before-unload dialogs are left to the web view, every permission request is denied, and database
 * quota is renewed at its current value. Custom views and geolocation prompts are only logged.
 */
package com.didi.onehybrid.business.core

import android.net.Uri
import android.view.View

import com.didi.onehybrid.api.core.IWebChromeClient
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.wrapper.IConsoleMessage
import com.didi.onehybrid.api.wrapper.ICustomViewCallback
import com.didi.onehybrid.api.wrapper.IFileChooserParams
import com.didi.onehybrid.api.wrapper.IGeolocationPermissionsCallback
import com.didi.onehybrid.api.wrapper.IJsPromptResult
import com.didi.onehybrid.api.wrapper.IJsResult
import com.didi.onehybrid.api.wrapper.IPermissionRequest
import com.didi.onehybrid.api.wrapper.IQuotaUpdater
import com.didi.onehybrid.api.wrapper.IValueCallback
import com.didi.onehybrid.business.function.FunctionItem
import com.didi.onehybrid.util.log.FusionLog

/**
 * Chrome-client side of the function chain: the callbacks a FunctionItem knows go to the chain
 * head, the rest keep the platform's default answer.
 */
open class MixWebChromeClient : IWebChromeClient {
    private val TAG = "MixWebChromeClient"
    /**
     * Turns true on the first bind() and is never reset in this class.
     */
    var isBind = false

    /**
     * Head of the function chain; each forwarded callback starts here, and nothing reaches the
     * chain while it is null.
     */
    private var headerItem: FunctionItem? = null

    /**
     * A second bind() replaces the head, so only the latest chain receives callbacks.
     */
    fun bind(header: FunctionItem) {
        isBind = true
        headerItem = header
    }

    override fun onProgressChanged(view: IWebView?, newProgress: Int) {
        FusionLog.log(TAG, "onProgressChanged() called with: view = $view, newProgress = $newProgress")
        headerItem?.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: IWebView?, title: String?) {
        FusionLog.log(TAG, "onReceivedTitle() called with: view = $view, title = $title")
        headerItem?.onReceivedTitle(view, title)
    }

    override fun onJsAlert(view: IWebView?, url: String?, message: String?, result: IJsResult): Boolean {
        FusionLog.log(TAG, "onJsAlert() called with: url = $url, message = $message")
        // With no head, false lets the web view show its own alert dialog.
        return headerItem?.onJsAlert(view, url, message, result) ?: false
    }

    override fun onJsConfirm(view: IWebView?, url: String?, message: String?, result: IJsResult): Boolean {
        FusionLog.log(TAG, "onJsConfirm() called with: url = $url, message = $message")
        return headerItem?.onJsConfirm(view, url, message, result) ?: false
    }

    override fun onJsPrompt(view: IWebView?, url: String?, message: String?, defaultValue: String?, result: IJsPromptResult): Boolean {
        FusionLog.log(TAG, "onJsPrompt() called with: url = $url, message = $message, defaultValue = $defaultValue")
        return headerItem?.onJsPrompt(view, url, message, defaultValue, result) ?: false
    }

    override fun onJsBeforeUnload(view: IWebView?, url: String?, message: String?, result: IJsResult): Boolean {
        FusionLog.log(TAG, "onJsBeforeUnload() called with: url = $url, message = $message")
        // The before-unload dialog is never routed to the chain; false leaves it to the web view.
        return false
    }

    /**
     * True asks the web view to stop a script that has run too long.
     */
    override fun onJsTimeout(): Boolean {
        return true
    }

    /**
     * The older console overload is only logged and never reaches the chain.
     */
    override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
        FusionLog.log(TAG, "onConsoleMessage() called with: message = $message, lineNumber = $lineNumber, sourceID = $sourceID")
    }

    override fun onConsoleMessage(consoleMessage: IConsoleMessage?): Boolean {
        FusionLog.log(TAG, "onConsoleMessage() called with: message = ${consoleMessage?.message()}")
        return headerItem?.onConsoleMessage(consoleMessage) ?: false
    }

    override fun onShowFileChooser(webView: IWebView?, filePathCallback: IValueCallback<Array<Uri>>?, fileChooserParams: IFileChooserParams?): Boolean {
        FusionLog.log(TAG, "onShowFileChooser() called with: webView = $webView")
        // With no head, false tells the web view that no chooser was opened.
        return headerItem?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false
    }

    override fun openFileChooser(uploadMsg: IValueCallback<Uri>, acceptType: String?, capture: String?) {
        FusionLog.log(TAG, "openFileChooser() called with: acceptType = $acceptType, capture = $capture")
        headerItem?.openFileChooser(uploadMsg, acceptType, capture)
    }

    override fun onPermissionRequest(request: IPermissionRequest) {
        // getResources() may give null, hence the safe call before the array is joined for the
        // log.
        FusionLog.log(TAG, "onPermissionRequest() called with: resources = ${request.getResources()?.contentToString()}")
        // Denied whatever the chain holds, since the request never reaches it.
        request.deny()
    }

    override fun onShowCustomView(view: View?, callback: ICustomViewCallback?) {
        // Only logged: this class attaches the view nowhere and does not invoke the callback.
        FusionLog.log(TAG, "onShowCustomView() called with: view = $view")
    }

    override fun onHideCustomView() {
        FusionLog.log(TAG, "onHideCustomView() called")
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: IGeolocationPermissionsCallback?) {
        // The callback is not invoked here, so this class gives the origin no answer.
        FusionLog.log(TAG, "onGeolocationPermissionsShowPrompt() called with: origin = $origin")
    }

    override fun onExceededDatabaseQuota(url: String?, databaseIdentifier: String?, quota: Long, estimatedDatabaseSize: Long, totalQuota: Long, quotaUpdater: IQuotaUpdater?) {
        // Handing back the current quota keeps the limit as it is; a 5 MB quota with an 8 MB
        // estimate stays at 5 MB.
        quotaUpdater?.updateQuota(quota)
    }
}
