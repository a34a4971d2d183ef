/*
 * Builds the JSON list of legal-clause scenes that a login page asks for.
 */
package com.didi.unifylogin.utils

import com.didi.unifylogin.api.LoginPreferredConfig
import com.didi.unifylogin.onekey.OneKeyLoginHelper
import com.google.gson.JsonArray

object LoginLawClauseUtil {
    /**
     * The law scene is always first. One-key login adds the PIS scene and, when a one-key phone is
     * known, one carrier policy scene if the vendor matches one of three names. An unmatched
     * vendor or a null phone adds nothing more.
     */
    fun getSceneArray(isOneKeyLogin: Boolean): JsonArray {
        val sceneArray = JsonArray()
        sceneArray.add(LoginPreferredConfig.getLawScene())
        if (isOneKeyLogin) {
            sceneArray.add(LoginPreferredConfig.getPISScene())
            val oneKeyPhone = OneKeyLoginHelper.getOneKeyPhone()
            oneKeyPhone?.let {
                when (it.getmVendor()) {
                    "\u4e2d\u56fd\u79fb\u52a8" -> sceneArray.add("china_mobile_policy")
                    "\u4e2d\u56fd\u8054\u901a" -> sceneArray.add("china_unicom_policy")
                    "\u4e2d\u56fd\u7535\u4fe1" -> sceneArray.add("china_telecom_policy")
                    else -> {}
                }
            }
        }
        return sceneArray
    }
}
