/*
 * Passes the prompt's answer string, null included, to an optional platform JsPromptResult; with
 * no result object, confirm does nothing.
 */
package com.didi.onehybrid.android.wrapper

import android.webkit.JsPromptResult

import com.didi.onehybrid.api.wrapper.IJsPromptResult

class JsPromptResultImpl(val origin: JsPromptResult?):IJsPromptResult {

    override fun confirm(result: String?) {
        origin?.confirm(result)
    }

    override fun getOriginEntity(): Any? {
        return origin
    }

}
