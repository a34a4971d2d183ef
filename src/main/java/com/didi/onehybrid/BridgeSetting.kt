/*
 * Defines the callback pair run around each JS method invocation, plus a shared default that does
 * nothing before the call and only logs the message after it.
 */
package com.didi.onehybrid

import com.didi.onehybrid.jsbridge.InvokeMessage
import com.didi.onehybrid.util.log.FusionLog

abstract class BridgeSetting {

    companion object {
        private const val TAG = "DEFAULT.BridgeSetting"

        /**
         * Exposed as a static field so Java callers get the shared instance without going through
         * the companion.
         */
        @JvmField
        val DEFAULT: BridgeSetting = object : BridgeSetting() {
            override fun afterInvokeJSMethod(invokeMessage: InvokeMessage) {
                FusionLog.log("DEFAULT.BridgeSetting", "afterInvokeJSMethod message is $invokeMessage")
            }

            // Intentionally empty, so the default adds no work before a call.
            override fun beforeInvokeJSMethod(invokeMessage: InvokeMessage) {

            }
        }
    }


    /**
     *  在调用 JS 方法之前的回调
     */
    abstract fun beforeInvokeJSMethod(invokeMessage: InvokeMessage)

    /**
     * 在调用 JS 方法之后的回调
     */
    abstract fun afterInvokeJSMethod(invokeMessage: InvokeMessage)

    /**
     * Prints only the concrete class name, which tells apart the default anonymous object and
     * custom subclasses in logs.
     */
    override fun toString(): String {
        return "BridgeSetting(${this.javaClass.name})"
    }
}
