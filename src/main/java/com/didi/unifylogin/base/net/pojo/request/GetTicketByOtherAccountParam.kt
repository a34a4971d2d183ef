/*
 * Request parameters built on BaseParam. Each setter stores its value and returns the same
 * instance, so calls can be chained in one expression.
 */
package com.didi.unifylogin.base.net.pojo.request

import android.content.Context
import java.io.Serializable

class GetTicketByOtherAccountParam(context: Context, scene: Int): BaseParam(context, scene), Serializable {
     private var ticket = ""

    fun setTicket(ticket: String): GetTicketByOtherAccountParam {
        this.ticket = ticket
        return this
    }

    fun setRole(role: Int): GetTicketByOtherAccountParam {
        this.role = role
        return this
    }
}
