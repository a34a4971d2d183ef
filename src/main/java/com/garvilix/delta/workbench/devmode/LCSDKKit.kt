/*
 * Adds a debug-panel kit that opens EnvGuideActivity when clicked, with its icon and label taken
 * from two different resource modules; app init does nothing.
 */
package com.garvilix.delta.workbench.devmode

import android.content.Context
import android.content.Intent
import com.didichuxing.doraemonkit.kit.AbstractKit
import com.lechange.demo.R
import com.lechange.demo.ui.EnvGuideActivity

class LCSDKKit : AbstractKit() {
    override fun onAppInit(context: Context?) {
    }

    override fun onClick(context: Context?) {
        val intent = Intent(context, EnvGuideActivity::class.java)
        // The !! assertion needs a non-null context and throws a NullPointerException otherwise.
        context!!.startActivity(intent)
    }

    override fun getIcon(): Int {
        return R.mipmap.sdk_launcher
    }

    override fun getName(): Int {
        return com.weltetor.epower.R.string.lc_debug
    }
}
