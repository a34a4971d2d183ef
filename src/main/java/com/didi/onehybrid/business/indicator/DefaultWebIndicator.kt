/*
 * A ProgressBar used as the page's loading indicator. init() sets a 0 to 100 scale, tints the bar
 * with the given color and zeroes it, and getViewLayoutParam() asks for full width at 2 dp high.
 * Instances are kept in indicatorPool, so one whose page was destroyed can serve a later page.
 */
package com.didi.onehybrid.business.indicator

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.didi.onehybrid.api.IWebIndicator
import com.didi.onehybrid.util.Util
import com.didi.onehybrid.util.pool.FusionPool

/**
 * A thin horizontal progress bar along the top of the web view.
 */
class DefaultWebIndicator(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ProgressBar(context, attrs, defStyleAttr), IWebIndicator {

    companion object {
        /**
         * Indicators free for reuse by the next page.
         */
        @JvmField
        val indicatorPool = FusionPool<IWebIndicator>(2)
    }

    override fun init(color: Int) {
        max = 100
        isIndeterminate = false
        progressTintList = ColorStateList.valueOf(color)
        // Zeroing here means an indicator taken from the pool starts empty on its next page.
        reset()
    }

    override fun getView(): View = this

    override fun getViewLayoutParam(): ViewGroup.LayoutParams {
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dp2px(context, 2f))
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
    }

    override fun reset() {
        progress = 0
    }
}
