/*
 * Gson model extending BaseResponse for a reply that lists verification types. It holds page
 * titles, a help link, a map of cell descriptions, and two lists of Data entries taken from
 * verify_types and verify_comment. Each Data entry carries a type code, content, session ids, a
 * business code, the titles and help link for the following step, and an access token.
 */
package com.didi.unifylogin.base.net.pojo.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetVerifyTypesResponse : BaseResponse(), Serializable {

    @SerializedName("verify_comment")
    var verifyComments: List<Data>? = null

    @SerializedName("verify_types")
    var data: List<Data>? = null

    @SerializedName("mfa_title")
    var title: String? = null

    @SerializedName("mfa_sub_title")
    var subTitle: String? = null

    @SerializedName("help_link")
    var helpLink: String? = null

    var help: String? = null

    @SerializedName("set_cell_desc")
    var setCellDesc:Map<String,List<String>>? = null

    inner class Data : Serializable {

        //挑战类型
        @SerializedName("type")
        var type = -1

        @SerializedName("content")
        var content: String? = null

        @SerializedName("session_id")
        var sessionId: String? = null

        @SerializedName("biz_code")
        var bizCode = -1

        @SerializedName("next_title")
        var nextTitle: String? = null

        @SerializedName("next_sub_title")
        var nextSubTitle: String? = null

        @SerializedName("next_help_link")
        var nextHelpLink: String? = null

        @SerializedName("next_help_text")
        var nextHelpText: String? = null

        @SerializedName("face_session_id")
        var faceSessionId: String? = null

        @SerializedName("access_token")
        var accessToken:String? = null

    }
}
