/*
 * Exposes an optional platform ConsoleMessage through IConsoleMessage. A null message yields null
 * text, a null level and a line number of -1.
 */
package com.didi.onehybrid.android.wrapper

import android.webkit.ConsoleMessage

import com.didi.onehybrid.api.wrapper.IConsoleMessage

class ConsoleMessageImpl(val origin: ConsoleMessage?):IConsoleMessage {
    override fun messageLevel(): IConsoleMessage.MessageLevel? {
        // The level is mapped by enum constant name, so IConsoleMessage.MessageLevel needs a
        // constant for every platform level name. valueOf throws IllegalArgumentException for any
        // name it lacks.
        val levelName = origin?.messageLevel()?.name
        if (!levelName.isNullOrEmpty()) {
           return IConsoleMessage.MessageLevel.valueOf(levelName)
        }
        return null
    }

    override fun message(): String? {
        return origin?.message()
    }

    override fun sourceId(): String? {
        return origin?.sourceId()
    }

    override fun lineNumber(): Int {
        return origin?.lineNumber()?:-1
    }

    override fun getOriginEntity(): Any? {
        return origin
    }

}
