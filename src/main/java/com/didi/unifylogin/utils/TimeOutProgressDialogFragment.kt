/*
 * Shows a full-screen, dimmed, title-less loading dialog with a spinning image and a text line
 * that can switch from a normal message to a timeout message. When showTimeOutMsg is true, show()
 * schedules that switch 5000 ms later and onCreateView first displays mMessage; when it is false,
 * the timeout message is applied right away. setContent and setShowTimeOut fill the fields that
 * show() and onCreateView read, so they take effect only if called before show(). dismiss and
 * onDestroy remove the pending switch, and dismiss also stops the rotation.
 */
package com.didi.unifylogin.utils

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.didi.one.unifylogin.login.R
import com.didi.sdk.view.BaseDialogFragment

open class TimeOutProgressDialogFragment : BaseDialogFragment() {
    private var mMessage: String? = null
    private var mDimAmount = 0f
    private var textView: TextView? = null
    private var imageAnimator: ObjectAnimator? = null
    private var progressImage: ImageView? = null
    private var handler: Handler? = null
    var timeOutMsg: String? = null
    var showTimeOutMsg = true
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog!!.window
        val attrs = window!!.attributes
        attrs.dimAmount = mDimAmount
        attrs.gravity = Gravity.CENTER
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT
        // dimAmount only takes effect with FLAG_DIM_BEHIND set, which is OR-ed into the existing
        // flags rather than replacing them.
        attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.attributes = attrs
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (showTimeOutMsg) {
            handler = Handler()
            // Handler() binds to the calling thread's looper; the pending switch is removed in
            // dismiss and onDestroy so it cannot fire after the dialog is gone.
            handler!!.postDelayed(Runnable { setTimeoutStatus() }, 5000)
        } else {
            // The view is usually not created yet here, so textView is null and this does nothing;
            // onCreateView applies the timeout message again once the text view exists.
            setTimeoutStatus()
        }
        // A null or empty tag falls back to a fixed tag.
        super.show(manager, if (tag.isNullOrEmpty()) "__didi_ProgressDialogFragment" else tag)
    }

    private fun setTimeoutStatus() {
        if (timeOutMsg != null) {
            if (textView != null) {
                textView!!.text = timeOutMsg
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val dialog = dialog
        if (dialog != null) {
            val win = dialog.window
            if (win != null) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Color.TRANSPARENT has alpha 0, so the window background is fully transparent.
                win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val infoView = inflater.inflate(R.layout.login_unify_common_loading, container)
                textView = infoView.findViewById(R.id.tv_msg)
                progressImage = infoView.findViewById<View>(R.id.progressImage) as ImageView
                // Going from 0 to 359 over 1000 ms with a linear interpolator and infinite repeats
                // gives about one turn per second at constant speed.
                imageAnimator = ObjectAnimator.ofFloat(progressImage, "rotation", 0f, 359f)
                if (imageAnimator != null) {
                    imageAnimator!!.interpolator = LinearInterpolator()
                    imageAnimator!!.duration = 1000
                    imageAnimator!!.repeatCount = ValueAnimator.INFINITE
                    imageAnimator!!.start()
                }
                // The normal message shows only in delayed mode; otherwise the timeout message
                // replaces it at once.
                if (showTimeOutMsg) {
                    if (mMessage != null && textView != null) {
                        textView!!.text = mMessage
                    }
                } else {
                    setTimeoutStatus()
                }
                return infoView
            }
        }
        // Without a dialog or window, no content view is returned.
        return null
    }

    override fun dismiss() {
        try {
            // Allowing state loss lets dismissal run after the host has saved its state; any
            // exception from it is swallowed along with the cleanup that follows.
            super.dismissAllowingStateLoss()
            handler?.removeCallbacksAndMessages(null)
            stopAnimate()
        } catch (e: Exception) {
        }
    }

    private fun stopAnimate() {
        if (imageAnimator != null) {
            // Resetting rotation to 0 means the image starts upright if it is shown again.
            progressImage?.rotation = 0f
            imageAnimator!!.cancel()
        }
    }

    open fun setContent(message: String, cancelable: Boolean) {
        mMessage = message
        isCancelable = cancelable
    }

    fun setShowTimeOut(msg: String, timeOut: Boolean) {
        timeOutMsg = msg
        showTimeOutMsg = timeOut
    }
}
