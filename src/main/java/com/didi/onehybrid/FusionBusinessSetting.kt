/*
 * Describes how the hybrid web component asks the host business about URLs, headers, user agent,
 * locale and third-party host rules. Every hook except the whitelist check has a neutral default,
 * so a subclass overrides only what it needs. A process-wide list of load-URL interceptors lives
 * in the companion, shared by all instances.
 */
package com.didi.onehybrid

import android.content.Context
import com.didi.onehybrid.business.core.WebDelegate
import com.didi.onehybrid.business.interceptor.LoadUrlInterceptor
import com.didi.onehybrid.model.ThirdPageReminderData

/*
设置组件基本外部业务情况
*/
abstract class FusionBusinessSetting {

    /**
     * Companion state is static, so interceptors added here apply to every setting instance.
     */
    companion object {
        @JvmStatic
        fun addLoadUrlInterceptor(interceptor: LoadUrlInterceptor) {
            // No duplicate check: adding the same interceptor twice stores it twice.
            interceptorList.add(interceptor)
        }

        /**
         * The default treats no URL as whitelisted.
         */
        @JvmField
        val DEFAULT: FusionBusinessSetting = object : FusionBusinessSetting() {
            override fun isWhiteUrl(context: Context, url: String): Boolean {
                return false
            }
        }

        //拦截器列表 业务方定义 特殊业务下 的拦截
        private val interceptorList: MutableList<LoadUrlInterceptor> = ArrayList()

        /**
         * Returns the live list itself, so callers that change it change the shared registry.
         */
        fun getInterceptors(): MutableList<LoadUrlInterceptor> {
            return interceptorList
        }
    }

    /**
     * 判断url是否在白名单内
     */
    abstract fun isWhiteUrl(context: Context, url: String): Boolean


    /**
     * 设置业务UA
     * 中注入 UA
     */
    open fun getBusinessUA(): String = ""

    /**
     * 开启 拦截 所有三方host
     *
     *
     * 是开启否
     */
    open fun shouldInterceptThirdUrl(): Boolean = false

    /**
     * 提供第三方页面提示数据
     */
    open fun getThirdPageReminderData(context: Context): ThirdPageReminderData = ThirdPageReminderData.getInstance()

    /**
     * Null means no listener is installed for third-party host interception.
     */
    open fun getHostInterceptListener(): WebDelegate.ThirdHostInterceptListener? = null

    /**
     * 设置公共请求头
     */
    open fun getCommonHeaders(): MutableMap<String, String> = mutableMapOf()

    /**
     * 为url添加公共参数
     */
    open fun addCommonQuery(url: String): String = url

    /**
     * 刷新应用语言
     *
     * @param context
     */
    open fun refreshAppLocale(context: Context) {}

    /**
     * 第三方host白名单,用于拦截webview跳第三方
     */
    open fun getWhiteHost(): MutableList<String> = mutableListOf()


    @Deprecated(message = "已废弃，无实际用途")
    open fun hostInterceptUrl(): String = ""


    /**
     * Default ignores load events; subclasses may observe the URL and its parameters.
     */
    open fun onLoadEvent(url: String, paramsMap: Map<String, String?>) {

    }

    /**
     * Calls the overridable getters, so any subclass logic in them runs whenever this object is
     * printed.
     */
    override fun toString(): String {
        return "FusionBusinessSetting(${this.javaClass.name}, BusinessUA=${getBusinessUA()}, CommonHeaders= ${getCommonHeaders()},)"
    }

}
