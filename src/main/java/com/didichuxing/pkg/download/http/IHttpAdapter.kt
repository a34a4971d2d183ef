package com.didichuxing.pkg.download.http

import java.io.File

/**
 * 网络请求适配器，宿主可通过 PkgDownloadProvider.getHttpAdapter() 提供，否则使用 OfflinePkgHttpAdapter
 */
interface IHttpAdapter {

    fun sendRequest(request: Request, httpListener: OnHttpListener?)

    /**
     * GET url，把响应内容写入 file
     */
    fun download(url: String, file: File, httpListener: OnHttpListener?)

    interface OnHttpListener {
        fun onHttpStart()

        /**
         * 成功或失败都只回调一次；失败时 errorMsg 不为空
         */
        fun onHttpFinish(response: Response)

        /**
         * total 为已收到的字节数
         */
        fun onHttpResponseProgress(total: Int)
    }
}
