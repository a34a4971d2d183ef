package com.didi.onehybrid.android.factory

import android.content.Context
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.factory.IWebViewFactory
import com.didi.onehybrid.container.FusionWebView

/**
 * Makes container FusionWebViews, so a page built by WebAssembler hosts the same bridge modules
 * as a container page.
 */
class FusionWebViewFactory : IWebViewFactory {
    override fun createWebView(context: Context): IWebView {
        return FusionWebView(context)
    }
}
