/*
 * Request parameters carrying a slider ticket, a slider random string and an encrypted cell under
 * snake_case JSON keys, each set by a chained setter that returns this.
 */
package com.didi.unifylogin.base.net.pojo.request

import android.content.Context
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VerifySlideParam(context: Context, scene: Int): BaseParam(context, scene), Serializable {

    @SerializedName("slider_ticket")
    private var sliderTicket: String = ""

    @SerializedName("slider_randstr")
    private var sliderRandStr: String = ""

    @SerializedName("cell_encrypted")
    private var cellEncrypted: String = ""


    /**
     * Every setter here turns null into "", so all three fields stay non-null. For example,
     * setSliderTicket(null) stores "" rather than null.
     */
    fun setCellEncrypted(cellEncrypted: String?): VerifySlideParam {
        this.cellEncrypted = cellEncrypted ?: ""
        return this
    }

    fun setSliderRandStr(sliderRandStr: String?): VerifySlideParam {
        this.sliderRandStr = sliderRandStr ?: ""
        return this
    }

    fun setSliderTicket(sliderTicket: String?): VerifySlideParam {
        this.sliderTicket = sliderTicket ?: ""
        return this
    }

}
