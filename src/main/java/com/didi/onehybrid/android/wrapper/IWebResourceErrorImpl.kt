package com.didi.onehybrid.android.wrapper

import android.webkit.WebResourceError

import com.didi.onehybrid.api.wrapper.IWebResourceError

class IWebResourceErrorImpl(private val origin: WebResourceError?): IWebResourceError {
    override fun getErrorCode(): Int {
        // -1 when origin is null, which equals WebViewClient.ERROR_UNKNOWN.
        return origin?.errorCode?:-1
    }

    override fun getDescription(): CharSequence? {
        return origin?.description
    }

    override fun getOriginEntity(): Any? {
        return origin
    }

}
