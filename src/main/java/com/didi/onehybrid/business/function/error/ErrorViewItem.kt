/*
 * Reacts to WebView load events: it uploads console messages and HTTP errors through ApolloLog,
 * drives a progress indicator, and schedules a one-off page check. Progress below 100 shows the
 * indicator and hides the third-page reminder found in the view's extra data. Reaching 100 hides
 * and resets the indicator and shows the reminder; the first time only, it also queues a
 * white-check to run after one second. When a page finishes, a script is run that calls
 * whiteCheck.onDomContentLoaded once the DOM is ready. Each override ends with the superclass
 * call, except onReceivedError for non-main-frame requests.
 */
package com.didi.onehybrid.business.function.error

import android.view.View
import com.didi.onehybrid.api.IWebIndicator
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.wrapper.IConsoleMessage
import com.didi.onehybrid.api.wrapper.IWebResourceError
import com.didi.onehybrid.api.wrapper.IWebResourceRequest
import com.didi.onehybrid.api.wrapper.IWebResourceResponse
import com.didi.onehybrid.business.core.WebDelegate
import com.didi.onehybrid.business.function.FunctionItem
import com.didi.onehybrid.devmode.FusionRuntimeInfo
import com.didi.onehybrid.resource.FusionAsynDispatcher
import com.didi.onehybrid.util.WhiteCheckUtil
import com.didi.onehybrid.util.apollo.ApolloLog
import com.didi.onehybrid.util.log.FusionLog
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

open class ErrorViewItem(private val webView: IWebView?, private val webIndicator: IWebIndicator,private val fusionRuntimeInfo: FusionRuntimeInfo) : FunctionItem() {

    private val TAG="ErrorViewItem"

    /**
     * Set to true at the first 100% progress and never reset, so this item schedules at most one
     * delayed white-check in its lifetime, even across later page loads.
     */
    private val isChecked = AtomicBoolean(false)

    /**
     * 当 WebView 获取 Web 控制台中的消息时调用此函数
     *
     * @param consoleMessage 控制台消息
     * @return 如果只使用 [IWebChromeClient.onConsoleMessage] 回调而不将消息传递到标准网络控制台日志，则为 true
     */
    override fun onConsoleMessage(consoleMessage: IConsoleMessage?): Boolean {
        // A failing upload is caught and printed, so the message still reaches the superclass
        // handling.
        try {
            if (consoleMessage != null) {
                webView?.let { ApolloLog.uploadJsError(it, consoleMessage) }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return super.onConsoleMessage(consoleMessage)
    }

    /**
     * 通知主机应用程序 web 资源加载错误。此方法仅在发生错误时调用，而不是在每次资源加载失败时调用。
     * 并非只有主资源 request 失败时才调用
     *
     * @param view 收到错误的 WebView
     * @param request 从中产生错误的请求
     * @param errorResponse HTTP 错误
     */
    override fun onReceivedHttpError(
        view: IWebView?,
        request: IWebResourceRequest,
        errorResponse: IWebResourceResponse,
    ) {
        try {
            view?.let {
                ApolloLog.uploadHttpError(
                    it,
                    request,
                    errorResponse
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        super.onReceivedHttpError(view, request, errorResponse)
    }

    /**
     * 报告 web 资源加载错误。这些错误通常表示无法连接到服务器
     * 或找不到该文件。此回调会为 WebView 和 WebView 请求的所有 URL（网页、图片、脚本等）调用。
     *
     * @param view WebView 就是此方法报告其错误的连接。
     * @param request 产生错误的请求
     * @param error 有关错误的信息
     */
    override fun onReceivedError(
        view: IWebView?,
        request: IWebResourceRequest,
        error: IWebResourceError,
    ) {
        FusionLog.log("${javaClass.name}  onReceivedError ${request.getUrl()}")
        // The indicator is hidden for any failed request, including subresources, but only
        // main-frame failures are passed to the superclass.
        webIndicator.setVisibility(View.GONE)
        if (request.isForMainFrame()) {
            super.onReceivedError(view, request, error)
        }
    }

    /**
     * 报告当前 WebChrome 加载的进度
     *
     * @param view WebView 的加载进度已更改。
     * @param newProgress 当前加载进度，单位为百分比
     */
    override fun onProgressChanged(view: IWebView?, newProgress: Int) {
        // Null when the view has no extra data under this key or the value is another type; the
        // reminder calls below then do nothing.
        val webDelegate = view?.getExtraData("webDelegate") as? WebDelegate
        if (newProgress<100){
            webIndicator.setVisibility(View.VISIBLE)
            webIndicator.setProgress(newProgress)
            webDelegate?.hideThirdPageReminderView()
            FusionLog.log(TAG,"onProgressChanged $newProgress")

        }else{
            webIndicator.setVisibility(View.GONE)
            webIndicator.reset()
            webDelegate?.showThirdPageReminderView(view)
            // compareAndSet ensures the check is scheduled once, even if two callbacks reach 100
            // at the same time.
            if (isChecked.compareAndSet(false, true)) {
                view?.let { webview ->
                    val originUrl = webview.getOriginalUrl()
                    FusionAsynDispatcher.Instance.asynRunTask({
                        // The checker is looked up only when the task runs; if none is stored, the
                        // check is skipped.
                        val whiteChecker = webview.getExtraData("whiteChecker") as? WhiteCheckUtil
                        FusionLog.log("WhiteCheckUtil", whiteChecker.toString())
                        whiteChecker?.startCheck(
                            webview,
                            WhiteCheckUtil.CheckScene.ON_PROGRESS_CHANGED,
                            originUrl,
                            fusionRuntimeInfo
                        )
                    }, 1000, TimeUnit.MILLISECONDS)
                }
            }
        }
        super.onProgressChanged(view, newProgress)
    }

    /**
     * 通知主机应用程序当前页面已完成加载。这个回调只在主框架页面完成时调用。
     *
     * @param view page 已完成加载。
     * @param url WebView 正在加载的 URL
     */
    override fun onPageFinished(view: IWebView?, url: String?) {
        FusionLog.log("WhiteCheckUtil", "javascript add DomContentLoaded event listener")
        view?.let {
            // If the document is already complete, the handler runs at once; otherwise it waits
            // for DOMContentLoaded. Either way, whiteCheck must exist in the page for the call to
            // succeed.
            it.getBridgeInvoker()?.executeCallJS(
                "javascript:" +
                        "function onExportPageLoaded() {" +
                        " whiteCheck.onDomContentLoaded();" +
                        " }" +
                        "if (document.readyState === 'complete') {" +
                        " onExportPageLoaded();" +
                        " } else {" +
                        " document.addEventListener('DOMContentLoaded', function () {" +
                        " onExportPageLoaded();" +
                        " }, false);" +
                        " }"
            )
        }
        super.onPageFinished(view, url)
    }

}
