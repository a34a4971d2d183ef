package com.didi.unifylogin.config

/**
 * 协议文案可选配置
 *
 * @param hint 协议文案
 * @param url 协议链接
 * */
data class LawClauseData(val hint: String?, val hintResId: Int = -1, val url: String, val scene: String) {

    /**
     * Text hint only; -1 marks that no resource id is set.
     */
    constructor(hint: String, url: String, name: String): this(hint, -1, url, name)

    constructor(hintResId: Int, url: String, name: String): this(null, hintResId, url, name)
}
