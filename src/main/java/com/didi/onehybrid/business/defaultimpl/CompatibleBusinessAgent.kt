/*
 * Answers BusinessAgent queries by asking the business setting of a FusionSettingEngine, fetched
 * from the engine again on each call, and mostly returning its result unchanged. The exceptions
 * are the user phone, which is a fixed value, shouldIntercept, which always returns false, and
 * isWhiteUrl, which returns false without asking the setting when the context is null.
 * refreshAppLocale runs the base class behaviour first and then the setting's.
 */
package com.didi.onehybrid.business.defaultimpl

import android.content.Context

import com.didi.onehybrid.BusinessAgent
import com.didi.onehybrid.FusionSettingEngine
import com.didi.onehybrid.business.core.WebDelegate
import com.didi.onehybrid.model.ThirdPageReminderData

class CompatibleBusinessAgent(private val fusionSettingEngine: FusionSettingEngine, context: Context?) : BusinessAgent(context) {
    override fun getUserPhone(): String {
        return "-1"
    }

    override fun isWhiteUrl(context: Context?, url: String): Boolean {
        // A null context short-circuits to false, so the setting never sees a null context.
        return context?.let { fusionSettingEngine.fusionBusinessSetting().isWhiteUrl(it, url) } ?: false
    }

    override fun refreshAppLocale(context: Context) {
        // The base class refresh runs before the setting's, so the setting acts after it.
        super.refreshAppLocale(context)
        fusionSettingEngine.fusionBusinessSetting().refreshAppLocale(context)
    }

    override fun getBusinessUA(): String? {
        return fusionSettingEngine.fusionBusinessSetting().getBusinessUA()
    }

    override fun getCommonHeaders(): MutableMap<String, String> {
        return fusionSettingEngine.fusionBusinessSetting().getCommonHeaders()
    }

    override fun addCommonQuery(url: String): String? {
        return fusionSettingEngine.fusionBusinessSetting().addCommonQuery(url)
    }

    override fun getWhiteHost(): MutableList<String> {
        return fusionSettingEngine.fusionBusinessSetting().getWhiteHost()
    }

    override fun shouldInterceptThirdUrl(): Boolean {
        return fusionSettingEngine.fusionBusinessSetting().shouldInterceptThirdUrl()
    }

    override fun getThirdPageReminderData(context: Context): ThirdPageReminderData? {
        return fusionSettingEngine.fusionBusinessSetting().getThirdPageReminderData(context)
    }

    override fun getHostInterceptListener(): WebDelegate.ThirdHostInterceptListener? {
        return fusionSettingEngine.fusionBusinessSetting().getHostInterceptListener()
    }

    override fun shouldIntercept(context: Context?, url: String?): Boolean {
        // Ignores its arguments; no URL is ever intercepted here.
        return false
    }

}
