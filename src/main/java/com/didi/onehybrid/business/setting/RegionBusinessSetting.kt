/*
 * Region business settings extend the engine's business setting. They keep refreshAppLocale fixed
 * to the base behavior and add a performance-info hook that does nothing unless overridden.
 */
package com.didi.onehybrid.business.setting

import android.content.Context
import com.didi.onehybrid.FusionBusinessSetting
import org.json.JSONObject

/**
 * business setting of passenger
 */
abstract class RegionBusinessSetting : FusionBusinessSetting() {

    final override fun refreshAppLocale(context: Context) {
        super.refreshAppLocale(context)
    }

    open fun dealPerformanceInfo(url: String, performance: JSONObject) {
    }
}
