/*
 * Request parameters on top of BaseSensitiveParam, filled by chained setters that each return
 * this. setCellEncrypted and setTicket turn null into "", so those fields stay non-null.
 * setVerifySessionId and setMfaScene store null as given, which clears any earlier value.
 */
package com.didi.unifylogin.base.net.pojo.request

import android.content.Context
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetVerifyTypesParam(context: Context, scene: Int) : BaseSensitiveParam(context, scene), Serializable {

    private var cell: String = ""

    @SerializedName("verify_session_id")
    private var verifySessionId: String? = null

    @SerializedName("mfa_scene")
    private var mfaScene: Int? = null

    @SerializedName("cell_encrypted")
    private var cellEncrypted: String = ""
    private var ticket:String = ""

    fun setCell(cell: String): GetVerifyTypesParam {
        this.cell = cell
        return this
    }

    fun setVerifySessionId(id: String?): GetVerifyTypesParam {
        this.verifySessionId = id
        return this
    }

    fun setMfaScene(id: Int?): GetVerifyTypesParam {
        this.mfaScene = id
        return this
    }

    fun setCellEncrypted(cellEncrypted: String?): GetVerifyTypesParam {
        this.cellEncrypted = cellEncrypted ?: ""
        return this
    }

    fun setTicket(ticket: String?): GetVerifyTypesParam {
        this.ticket = ticket ?: ""
        return this
    }

}
