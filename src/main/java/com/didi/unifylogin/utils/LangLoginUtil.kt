/*
 * Loads login strings in the language reported by the net-param listener rather than the device
 * language. The localized Resources are built on first use and reused until notifyLocaleChange
 * rebuilds them, so a language change is not seen until that call.
 */
package com.didi.unifylogin.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.annotation.StringRes
import com.didi.unifylogin.base.api.BaseListenerContainer
import java.util.Locale

object LangLoginUtil {
    private var mResources: Resources? = null

    fun getString(context: Context?, @StringRes resId: Int): String {
        if (context == null) {
            return ""
        }
        if (mResources == null) {
            mResources = getLocaleResources(context)
        }
        mResources?.let { return it.getString(resId) ?: "" }
        return ""
    }

    /**
     * A null language becomes "en-US", and the tag is split on "-". "zh-TW" gives
     * Locale("zh","TW"), while a one-part tag such as "ko" falls back to en_US. Only a copy of the
     * configuration is changed, so the context's own resources keep their locale.
     */
    private fun getLocaleResources(context: Context): Resources {
        var i18nParams = BaseListenerContainer.getNetParamListener().getLanguage()
        if (i18nParams == null) {
            i18nParams = "en-US"
        }

        val res = context.resources
        val configuration = res.configuration
        val newConfig = Configuration(configuration)

        // language tag like "en-US" is split into language and country
        val i18nArr = i18nParams.split("-")
        val locale = if (i18nArr.size >= 2) {
            Locale(i18nArr[0], i18nArr[1])
        } else {
            Locale("en","US")
        }
        newConfig.setLocale(locale)
        val newContext = context.createConfigurationContext(newConfig)
        return newContext.resources
    }

    fun notifyLocaleChange(context: Context) {
        mResources = getLocaleResources(context)
    }
}
