/*
 * Wraps an optional platform RenderProcessGoneDetail. Without it, didCrash returns false and
 * rendererPriorityAtExit returns -1, so a missing detail reads as a non-crash exit with no
 * priority.
 */
package com.didi.onehybrid.android.wrapper

import android.webkit.RenderProcessGoneDetail

import com.didi.onehybrid.api.wrapper.IRenderProcessGoneDetail

class RenderProcessGoneDetailImpl(val origin: RenderProcessGoneDetail?):IRenderProcessGoneDetail {
    override fun didCrash(): Boolean {
        return origin?.didCrash()?:false
    }

    override fun rendererPriorityAtExit(): Int {
        return origin?.rendererPriorityAtExit()?:-1
    }

    override fun getOriginEntity(): Any? {
        return origin
    }

}
