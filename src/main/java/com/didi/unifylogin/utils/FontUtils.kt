/*
 * Maps a fixed set of language-country codes to Locale objects for the login UI.
 */
package com.didi.unifylogin.utils

import android.text.TextUtils
import java.util.Locale

object FontUtils {
    const val EN_US = "en-US"
    const val CHINA = "zh-CN"
    const val ZH_TW = "zh-TW"
    const val ZH_HK = "zh-HK"
    const val KO_KR = "ko-KR"

    /**
     * Returns null only for a null or empty code. Matching is exact and case-sensitive, and any
     * unlisted code falls back to Locale.US, so "fr-FR" yields en_US and "zh-CN" yields
     * Locale.CHINA.
     */
    fun code2SupportLocale(code: String?): Locale? {
        if (TextUtils.isEmpty(code)) {
            return null
        }
        val localeRet = when (code) {
                EN_US -> {
                    Locale.US
                }
                CHINA -> {
                    Locale.CHINA
                }
                KO_KR -> {
                    Locale("ko", "KR")
                }
                ZH_HK -> {
                    Locale("zh", "HK")
                }
                ZH_TW -> {
                    Locale("zh", "TW")
                }
                else -> {
                    null
                }
        }

        return if (localeRet != null) {
            localeRet
        } else {
            Locale.US
        }
    }
}
