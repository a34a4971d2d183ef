package com.weltetor.epower.debug

import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.didichuxing.doraemonkit.kit.AbstractKit
import com.weltetor.epower.R
import com.weltetor.epower.utils.LCSDKUtils

/**
 * Debug entry for camera video: asks for the token, device id and channel id that the page's
 * playLCVideo would pass, then plays them the same way (LCSDKUtils.toLCPlay).
 */
class HCPlayKit : AbstractKit() {

  override fun onAppInit(context: Context?) {

  }

  override fun onClick(context: Context?) {
    // Throws if the kit is clicked with a null context; the dialog needs an Activity context.
    val ctx = context!!
    val token = EditText(ctx).apply { hint = "token" }
    val deviceId = EditText(ctx).apply { hint = "deviceId" }
    val channelId = EditText(ctx).apply { hint = "channelId"; setText("0") }
    val form = LinearLayout(ctx).apply {
      orientation = LinearLayout.VERTICAL
      val pad = (16 * resources.displayMetrics.density).toInt()
      setPadding(pad, pad / 2, pad, 0)
      addView(token)
      addView(deviceId)
      addView(channelId)
    }
    AlertDialog.Builder(ctx)
      .setTitle(R.string.hc_play)
      .setView(form)
      .setNegativeButton(android.R.string.cancel, null)
      .setPositiveButton(android.R.string.ok) { _, _ ->
        if (TextUtils.isEmpty(deviceId.text)) {
          Toast.makeText(ctx, "deviceId 不能为空", Toast.LENGTH_SHORT).show()
        } else {
          LCSDKUtils.toLCPlay(ctx, "", token.text.toString(), deviceId.text.toString(), channelId.text.toString())
        }
      }
      .show()
  }

  override fun getIcon(): Int {
    return R.mipmap.ic_logo
  }

  override fun getName(): Int {
    return R.string.hc_play
  }

}
