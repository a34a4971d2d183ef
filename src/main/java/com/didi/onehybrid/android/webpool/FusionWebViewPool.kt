/*
 * Keeps a pool of FusionBaseWebView instances that is filled ahead of time and reset whenever a
 * view is returned. preInitWebView records whether pooling is allowed and queues an idle handler
 * that runs once. When the calling thread's queue goes idle, that handler builds a view, loads a
 * blank page into it and passes it to release. release detaches the view, resets its settings and
 * clients, and only then hands it to the base pool. A GC watcher asks the pool to shrink when
 * memory checks fail.
 */
package com.didi.onehybrid.android.webpool

import android.content.MutableContextWrapper
import android.os.Looper
import android.os.MessageQueue
import android.webkit.WebViewClient

import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.android.core.FusionBaseWebView
import com.didi.onehybrid.util.Util
import com.didi.onehybrid.util.log.FusionLog
import com.didi.onehybrid.util.memory.FusionGcWatcher
import com.didi.onehybrid.util.pool.FusionPool
import com.didi.onehybrid.util.removeFormParent

import kotlin.jvm.JvmStatic

object FusionWebViewPool : FusionPool<FusionBaseWebView>(4) {

    /**
     * Log tag used by every message this object writes.
     */
    private var TAG = "FusionWebViewPool"

    /**
     * Set on each preInitWebView call. Both the idle handler and release read it, so it also
     * decides whether returned views are pooled at all.
     */
    private var isAllowPool = false
    /**
     * Created by the first preInitWebView call and reused afterwards, so cancelPreInitWebView
     * removes the same instance that was added.
     */
    private var sIdleHandler: MessageQueue.IdleHandler? = null

    /**
     * Must run on a thread that has a Looper, because the handler is added to Looper.myQueue().
     * The work then runs on that thread the next time its queue has no pending messages.
     */
    @JvmStatic
    fun preInitWebView(allowPool: Boolean) {
        isAllowPool = allowPool
        // Built once. It reads isAllowPool when it runs, so the latest call decides.
        if (sIdleHandler == null) {
            sIdleHandler = object : MessageQueue.IdleHandler {
                override fun queueIdle(): Boolean {
                    try {
                        // With pooling off, a view is still constructed and destroyed at once, and
                        // nothing is added to the pool.
                        if (!isAllowPool) {
                            FusionEngine.getAppContext()?.let { FusionBaseWebView(it).destroy() }
                        }
                        // The pool is filled only when pooling is allowed and Util.checkMemory()
                        // returns false.
                        if (!Util.checkMemory() && isAllowPool) {
                            FusionEngine.getAppContext()?.let {
                                // MutableContextWrapper lets the view's base context be changed
                                // later with setBaseContext without building a new view.
                                val webView = FusionBaseWebView(MutableContextWrapper(it))
                                webView.loadDataWithBaseURL(null, "<!DOCTYPE html>\n" +
                                        "<html>\n" +
                                        "    <head>\n" +
                                        "        <meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\">\n" +
                                        "        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\">\n" +
                                        "        <title>default</title>\n" +
                                        "    </head>\n" +
                                        "    <body>\n" +
                                        "\n" +
                                        "    </body>\n" +
                                        "</html>", "text/html", "utf-8", null)
                                // Goes through the overridden release below, so the view is pooled
                                // only if removeFormParent returns true.
                                release(webView)
                            }
                            // After each GC, if Util.checkMemory() returns true, half the current
                            // size, rounded down, is passed to destroy. For example, a size of 5
                            // gives destroy(2) and a size of 1 gives destroy(0).
                            FusionGcWatcher.addGcWatcher(Runnable {
                                FusionLog.log(TAG, "GC happened, webView pool size " + size())
                                if (Util.checkMemory()) {
                                    destroy(size() / 2)
                                    FusionLog.log(TAG, "webView pool destroy ,size " + size())
                                }
                            })
                            FusionLog.log(TAG, "webView pool init finish ,size " + size())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Returning false makes MessageQueue drop this handler after one run, so
                    // another preInitWebView call is needed to run it again.
                    return false
                }
            }
        }

        sIdleHandler?.let {
            Looper.myQueue().addIdleHandler(it)
        }

    }

    @JvmStatic
    fun isAllowPool():Boolean {
        return isAllowPool
    }

    /**
     * Removes the handler only from the calling thread's queue, so this must run on the thread
     * that called preInitWebView. It has no effect once the handler has already run and been
     * dropped.
     */
    @JvmStatic
    fun cancelPreInitWebView(){
        sIdleHandler?.let {
            Looper.myQueue().removeIdleHandler(it)
        }
    }

    /**
     * Returns true only when removeFormParent detached the view, pooling is allowed and
     * super.release accepted it. Otherwise the view never reaches the pool and false is returned.
     */
    override fun release(instance: FusionBaseWebView): Boolean {
        var releaseResult = false
        FusionLog.log(TAG, "recycle webView $isAllowPool...")
        try {

            if (instance.removeFormParent() && isAllowPool) {

                val webSettings = instance.getWebSettings()
                // Restores the platform default user agent, so the next user of the view starts
                // from the default string.
                webSettings.userAgentString = webSettings.getDefaultUserAgent(instance.context)

                webSettings.javaScriptEnabled = false
                webSettings.blockNetworkImage = false

                instance.stopLoading()
                instance.loadUrl("")

                // Replaces both clients, so callbacks set by the previous user are no longer
                // reached through this view.
                instance.webViewClient = WebViewClient()
                instance.webChromeClient = null
                // History is cleared 100 ms later on the view's message queue, not at once, after
                // loadUrl("") has been issued.
                instance.postDelayed({ instance.clearHistory() }, 100L)
                instance.removeAllViews()

                releaseResult = super.release(instance)

                FusionLog.log(TAG, "recycle webView  suc ...")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return releaseResult
    }

}
