/*
 * Base for listeners that only need onHttpFinish; the start and progress callbacks do nothing.
 */
package com.didichuxing.pkg.download.http

/**
 * 只关心结果的监听：开始和进度不处理
 */
abstract class HttpListener : IHttpAdapter.OnHttpListener {

    override fun onHttpStart() {
    }

    override fun onHttpResponseProgress(total: Int) {
    }
}
