/*
 * Describes resource interception and caching preferences. Every member is open with a default: no
 * interceptor, isIgnoreHtml true, empty MIME sets, no image blocking and no interception. DEFAULT
 * overrides nothing.
 */
package com.didi.onehybrid

import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.business.function.cache.WebResourceInterceptor

abstract class ResourceSetting {
    open fun addResourceInterceptor(): WebResourceInterceptor? {
        return null
    }

    @Deprecated("已废弃", ReplaceWith("请使用addCacheMimeType"))
    open fun isIgnoreHtml(): Boolean {
        return true
    }

    /**
     * 设置缓存mimetype
     */
    open fun addCacheMimeType(): MutableSet<String> = LinkedHashSet<String>()

    /**
     * 删除缓存mimetype
     */
    open fun removeCacheMimeType(): MutableSet<String> = LinkedHashSet<String>()

    open fun needBlockImage(): Boolean {
        return false
    }

    /**
     * Both arguments may be null. The default answers false for any input.
     */
    open fun shouldIntercept(view: IWebView?, url: String?): Boolean {
        return false
    }

    override fun toString(): String {
        // Calls both set methods, so the defaults build new empty sets on each call.
        return "ResourceSetting(${this.javaClass.name}, isIgnoreHtml=${isIgnoreHtml()},needBlockImage=${needBlockImage()},addCacheMimeType=${addCacheMimeType()},removeCacheMimeType=${removeCacheMimeType()},)"
    }

    companion object {
        @JvmField
        val DEFAULT = object : ResourceSetting() {}
    }
}
