/*
 * Wraps optional platform FileChooserParams for IFileChooserParams. With null params, getMode
 * returns -1, isCaptureEnabled returns false, and the other getters and createIntent return null.
 */
package com.didi.onehybrid.android.wrapper

import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient

import com.didi.onehybrid.api.wrapper.IFileChooserParams

class FileChooserParamsImpl(val origin: WebChromeClient.FileChooserParams?):IFileChooserParams {

    /**
     * Calls the static platform parser directly, so it works even when origin is null and does not
     * depend on this instance at all.
     */
    override fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? {
        return WebChromeClient.FileChooserParams.parseResult(resultCode,data)
    }

    override fun getMode(): Int {
        return origin?.mode?:-1
    }

    override fun getAcceptTypes(): Array<String>? {
        return origin?.acceptTypes
    }

    override fun isCaptureEnabled(): Boolean {
        return origin?.isCaptureEnabled?:false
    }

    override fun getTitle(): CharSequence? {
        return origin?.title
    }

    override fun getFilenameHint(): String? {
        return origin?.filenameHint
    }

    override fun createIntent(): Intent? {
        return origin?.createIntent()
    }

    override fun getOriginEntity(): Any? {
        return origin
    }
}
