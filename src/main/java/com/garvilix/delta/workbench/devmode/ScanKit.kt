/*
 * Adds a debug-panel kit that starts a scan and routes the scanned text: web links open in
 * FusionWebActivity, and any other non-empty text is shown as a long toast.
 */
package com.garvilix.delta.workbench.devmode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.didichuxing.doraemonkit.kit.AbstractKit
import com.weltetor.epower.R
import com.weltetor.epower.page.launch.FusionWebActivity
import com.weltetor.epower.scan.ScanUtil

class ScanKit : AbstractKit() {
    override fun onAppInit(context: Context?) {
    }

    override fun onClick(context: Context?) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // before scanning starts.
        ScanUtil.startScan(context as Activity) { url ->
            if (!TextUtils.isEmpty(url)){
                if (url!!.startsWith("http")){
                    val intent = Intent(context, FusionWebActivity::class.java)
                    intent.putExtra("url",url)
                    context.startActivity(intent)
                }else{
                    Toast.makeText(context,url, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun getIcon(): Int {
        return R.drawable.icon_qr_n
    }

    override fun getName(): Int {
        return R.string.scan
    }
}
