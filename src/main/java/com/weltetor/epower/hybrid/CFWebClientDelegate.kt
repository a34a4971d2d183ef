package com.weltetor.epower.hybrid

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.didichuxing.foundation.spi.annotation.ServiceProvider
import com.garmetro.garvilix.hybrid.framework.IWebClientDelegate

@ServiceProvider(IWebClientDelegate::class)
class CFWebClientDelegate : IWebClientDelegate {

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
        // 自定义协议处理（优先级最高）
        if (url?.startsWith("openbrowse://") == true) {
            handlePrivacyDownload(url, webView)
            return true
        }
        if (url?.contains("corp-site.example") == true) {
            return false
        }

        return false
    }
    private fun handlePrivacyDownload(url: String, webView: WebView?) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri = Uri.parse(url).getQueryParameter("uri")
            if (uri.isNullOrEmpty()) {
                return
            }
            val target = Uri.parse(uri)
            val scheme = target.scheme?.lowercase()
            // The scheme check is case-insensitive, so HTTPS passes, while schemes such as file or
            // intent are dropped.
            if (scheme != "http" && scheme != "https") {
                return
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = target
            webView?.context?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
