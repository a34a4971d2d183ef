/*
 * Shows a full-screen dialog that offers a call to the customer service number held in LoginStore.
 * onCreateView builds the content, and onStart then sizes and dims the window. The phone button
 * dismisses the dialog and opens the dialer; the backdrop and the cancel button only dismiss.
 * Every dismissal goes through dismissAllowingStateLoss, and any error it raises is dropped.
 */
package com.didi.unifylogin.utils

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.didi.one.unifylogin.login.R
import com.didi.sdk.view.BaseDialogFragment
import com.didi.unifylogin.store.LoginStore

class CustomerBottomSheetFragment : BaseDialogFragment() {

    override fun onStart() {
        super.onStart()
        // MATCH_PARENT on both axes makes the inflated root fill the screen, so the root's click
        // listener catches taps outside the buttons. The 0.6 dimAmount only takes effect because
        // FLAG_DIM_BEHIND is also set.
        val dialog = dialog!!
        val window = dialog.window ?: throw NullPointerException()
        val lp = window.attributes
        lp.dimAmount = 0.6f
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.attributes = lp
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog = dialog
        // With no dialog or window, no view is built and null is returned. The title feature has
        // to be requested before the dialog gets its content view, which is why it happens here.
        if (dialog != null && dialog.window != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val customerView = inflater.inflate(R.layout.login_unify_bottom_sheet, container)

            customerView.setOnClickListener { dismiss() }

            val phoneBtn = customerView.findViewById<TextView>(R.id.tv_btn)
            val btnText  = getString(R.string.login_unify_verify_contact_phone)
            phoneBtn.text = btnText + " " + LoginStore.getInstance().customerServicePhone
            phoneBtn.setOnClickListener {
                dismiss()
                try {
                    // The number is read again at click time, not taken from the label text. Any
                    // failure, such as no activity able to handle ACTION_DIAL, is only printed.
                    val uri = Uri.parse("tel:" + LoginStore.getInstance().customerServicePhone)
                    val intent = Intent(Intent.ACTION_DIAL, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            customerView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
            return customerView;
        }
        return null;
    }

     /**
      * Because dismiss is overridden, every close path here also works after the instance state is
      * saved.
      */
     override fun dismiss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }
}
