/*
 * A developer-panel entry that opens ServerSwitchActivity when tapped, showing the app logo and
 * the dev_entrance string as its icon and label.
 */
package com.weltetor.epower.debug

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.didichuxing.doraemonkit.kit.AbstractKit
import com.weltetor.epower.R

class EnvSwitchKit : AbstractKit() {

  override fun onAppInit(context: Context?) {

  }

  override fun onClick(context: Context?) {
    Intent(context, ServerSwitchActivity::class.java)
      .apply {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws; a null context fails at the !! below instead.
        if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }.let {
        context!!.startActivity(it)
      }
  }

  override fun getIcon(): Int {
    return R.mipmap.ic_logo
  }

  override fun getName(): Int {
    return R.string.dev_entrance
  }

}
