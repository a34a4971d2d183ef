/*
 * Defines a base class for web view callbacks in which each open method forwards its arguments to
 * next. When next is null, methods without a result stop there, and methods with a result return a
 * fixed default. Subclasses override the callbacks they need and call super to pass the event
 * along, or return without calling super to stop the chain there. The chain is wired by calling
 * next() on each node before events arrive.
 */
package com.didi.onehybrid.business.function

import android.graphics.Bitmap
import android.net.Uri
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.wrapper.IConsoleMessage
import com.didi.onehybrid.api.wrapper.IFileChooserParams
import com.didi.onehybrid.api.wrapper.IJsPromptResult
import com.didi.onehybrid.api.wrapper.IJsResult
import com.didi.onehybrid.api.wrapper.IRenderProcessGoneDetail
import com.didi.onehybrid.api.wrapper.IValueCallback
import com.didi.onehybrid.api.wrapper.IWebResourceError
import com.didi.onehybrid.api.wrapper.IWebResourceRequest
import com.didi.onehybrid.api.wrapper.IWebResourceResponse

/**
 * 拦截节点的抽象类：每一个拦截逻辑抽象成为一个FunctionItem实体类，内部通过next属性形成链表结构，用于实现链式调用；
 * 未被当前节点消费的事件默认交给next节点处理。
 */
abstract class FunctionItem {
    /**
     * Null marks the tail of the chain. Each default method reads it with a safe call, so a lone
     * node either does nothing or returns its default.
     */
    protected var next: FunctionItem? = null
    private val TAG = "FunctionItem"

    /**
     * Replaces any earlier successor rather than appending to it, so linking A to B and then A to
     * C drops B and everything after B from A's chain.
     */
    fun next(next: FunctionItem) {
        this.next = next
    }

    /**
     * A true result from any node means the navigation is taken over. If no node claims it, the
     * tail's null next yields false.
     */
    open fun shouldOverrideUrlLoading(view: IWebView?, request: IWebResourceRequest): Boolean {
        return next?.shouldOverrideUrlLoading(view, request) ?: false
    }

    open fun shouldOverrideUrlLoading(view: IWebView?, url: String?): Boolean {
        return next?.shouldOverrideUrlLoading(view, url) ?: false
    }

    open fun onPageStarted(view: IWebView?, url: String?, favicon: Bitmap?) {
        next?.onPageStarted(view, url, favicon)
    }

    open fun onPageFinished(view: IWebView?, url: String?) {
        next?.onPageFinished(view, url)
    }

    open fun onLoadResource(view: IWebView?, url: String?) {
        next?.onLoadResource(view, url)
    }

    /**
     * Null means no node supplied a response. A node that returns its own response without calling
     * super keeps later nodes from running.
     */
    open fun shouldInterceptRequest(
        view: IWebView?,
        request: IWebResourceRequest?
    ): IWebResourceResponse? {
        return next?.shouldInterceptRequest(view, request)
    }

    open fun shouldInterceptRequest(view: IWebView?, url: String?): IWebResourceResponse? {
        return next?.shouldInterceptRequest(view, url)
    }


    open fun onProgressChanged(view: IWebView?, newProgress: Int) {
        next?.onProgressChanged(view, newProgress)
    }

    open fun onReceivedTitle(view: IWebView?, title: String?) {
        next?.onReceivedTitle(view, title)
    }

    open fun onJsAlert(view: IWebView?, url: String?, message: String?, result: IJsResult): Boolean {
        return next?.onJsAlert(view, url, message, result) ?: false
    }

    open fun onJsConfirm(view: IWebView?, url: String?, message: String?, result: IJsResult): Boolean {
        return next?.onJsConfirm(view, url, message, result) ?: false
    }

    /**
     * Unlike the other Boolean callbacks, the end of the chain answers true here, so an unhandled
     * prompt is reported as handled.
     */
    open fun onJsPrompt(view: IWebView?, url: String?, message: String?, defaultValue: String?, result: IJsPromptResult): Boolean {
        return next?.onJsPrompt(view, url, message, defaultValue, result) ?: true
    }

    open fun onConsoleMessage(consoleMessage: IConsoleMessage?): Boolean {
        return next?.onConsoleMessage(consoleMessage) ?: false
    }

    open fun onShowFileChooser(webView: IWebView?, filePathCallback: IValueCallback<Array<Uri>>?, fileChooserParams: IFileChooserParams?): Boolean {
        return next?.onShowFileChooser( webView, filePathCallback, fileChooserParams) ?: false
    }

    open fun onReceivedError(view: IWebView?, errorCode: Int, description: String?, failingUrl: String?) {
        next?.onReceivedError(view, errorCode, description, failingUrl)
    }

    open fun onReceivedError(view: IWebView?, request: IWebResourceRequest, error: IWebResourceError) {
        next?.onReceivedError(view, request, error)
    }

    open fun onReceivedHttpError(view: IWebView?, request: IWebResourceRequest, errorResponse: IWebResourceResponse) {
        next?.onReceivedHttpError(view, request, errorResponse)
    }

    /**
     * Ends in false when no node claims the loss of the render process.
     */
    open fun onRenderProcessGone(view: IWebView?, detail: IRenderProcessGoneDetail): Boolean {
        return next?.onRenderProcessGone(view, detail) ?: false

    }

    /**
     * Has no result, so the request passes down until some node overrides it.
     */
    open fun openFileChooser(uploadMsg: IValueCallback<Uri>, acceptType: String?, capture: String?) {
        next?.openFileChooser(uploadMsg, acceptType, capture)
    }

}
