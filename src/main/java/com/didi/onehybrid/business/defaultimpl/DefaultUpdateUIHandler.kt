/*
 * An UpdateUIHandler that ignores every update, whatever the target or values.
 */
package com.didi.onehybrid.business.defaultimpl

import com.didi.onehybrid.container.UpdateUIHandler

class DefaultUpdateUIHandler : UpdateUIHandler {
    override fun updateUI(target: String, vararg value: Any?) {
        //No opt
    }

}
