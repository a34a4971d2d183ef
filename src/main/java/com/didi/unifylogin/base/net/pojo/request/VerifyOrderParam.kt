/*
 * Request parameters holding a cell, its encrypted form and a JSON array of order ids, filled by
 * chained setters that return this.
 */
package com.didi.unifylogin.base.net.pojo.request

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VerifyOrderParam(context: Context, scene: Int): BaseSensitiveParam(context, scene), Serializable {
    private var cell = ""
    @SerializedName("order_id_list")
    private var orderList = JsonArray()
    @SerializedName("cell_encrypted")
    private var cellEncrypted = ""

    fun setCell(cell: String): VerifyOrderParam {
        this.cell = cell
        return this
    }

    fun setCellEncrypted(cellEncrypted: String?): VerifyOrderParam {
        this.cellEncrypted = cellEncrypted ?: ""
        return this
    }

    /**
     * Keeps the caller's array, not a copy, so later changes to that array alter this request.
     */
    fun setOrderList(array: JsonArray): VerifyOrderParam {
        this.orderList = array
        return this
    }
}
