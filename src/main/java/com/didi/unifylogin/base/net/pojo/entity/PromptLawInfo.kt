/*
 * Gson-mapped agreement prompt: its text, a checked flag that starts false, and link items that
 * each pair a link with the text shown for it.
 */
package com.didi.unifylogin.base.net.pojo.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PromptLawInfo: Serializable {
    @SerializedName("agree_text")
    var agreeText: String? = null

    @SerializedName("checked")
    var checked: Boolean = false

    @SerializedName("link_items")
    var linkItems: List<Link>? = null

    class Link: Serializable {
        @SerializedName("link")
        var link: String? = null

        @SerializedName("link_text")
        var text: String? = null
    }
}
