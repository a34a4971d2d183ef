package com.didi.onehybrid.business.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.didi.onehybrid.business.assemble.WebAssembler
import com.didi.onehybrid.business.indicator.DefaultWebIndicator
import com.didi.onehybrid.util.removeFormParent

/**
 * Follows the page owner's lifecycle: the assembler's web view pauses and resumes with it and is
 * destroyed with it, when its default indicator is freed for reuse.
 */
class FusionLifeCycleObserver(private val webAssembler: WebAssembler) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        val webView = webAssembler.webView ?: return
        when (event) {
            Lifecycle.Event.ON_RESUME -> webView.onResume()
            Lifecycle.Event.ON_PAUSE -> webView.onPause()
            Lifecycle.Event.ON_DESTROY -> {
                source.lifecycle.removeObserver(this)
                webView.onDestroy()
                // The default indicator goes back to its pool for the next page.
                val indicator = webAssembler.webIndicator
                if (indicator is DefaultWebIndicator && indicator.removeFormParent()) {
                    DefaultWebIndicator.indicatorPool.release(indicator)
                }
            }
            else -> {}
        }
    }
}
