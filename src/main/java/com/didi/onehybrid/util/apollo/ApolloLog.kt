/*
 * Sends page errors as tracking events: console messages at error level, and HTTP errors of
 * main-frame requests, each with the page url.
 */
package com.didi.onehybrid.util.apollo

import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.wrapper.IConsoleMessage
import com.didi.onehybrid.api.wrapper.IWebResourceRequest
import com.didi.onehybrid.api.wrapper.IWebResourceResponse
import com.didichuxing.omega.sdk.init.OmegaSDK

/**
 * Reports page errors: console errors and failed main-frame loads.
 */
object ApolloLog {

    @JvmStatic
    fun uploadJsError(webView: IWebView, consoleMessage: IConsoleMessage) {
        // Warnings, logs and the other levels are ignored.
        if (consoleMessage.messageLevel() != IConsoleMessage.MessageLevel.ERROR) {
            return
        }
        val attrs = HashMap<String, Any>()
        // Nulls become empty strings because the attribute map holds non-null values.
        attrs["url"] = webView.getUrl() ?: ""
        attrs["message"] = consoleMessage.message() ?: ""
        attrs["source"] = consoleMessage.sourceId() ?: ""
        attrs["line"] = consoleMessage.lineNumber()
        OmegaSDK.trackEvent("tech_fusion_js_error", attrs)
    }

    @JvmStatic
    fun uploadHttpError(webView: IWebView, request: IWebResourceRequest, response: IWebResourceResponse) {
        // Failures of images, scripts and other subresources are not reported.
        if (!request.isForMainFrame()) {
            return
        }
        val attrs = HashMap<String, Any>()
        // url is the request that failed, while page is the url the web view shows.
        attrs["url"] = request.getUrl()?.toString() ?: ""
        attrs["page"] = webView.getUrl() ?: ""
        attrs["status"] = response.getStatusCode()
        attrs["reason"] = response.getReasonPhrase() ?: ""
        OmegaSDK.trackEvent("tech_fusion_http_error", attrs)
    }
}
