/*
 * Shows a full-screen loading dialog with a spinning image and an optional message. setContent
 * must run before the view is created, because the message is read only in onCreateView. The
 * animator started there is cancelled by dismiss through stopAnimate. The transaction overload of
 * show will not add the fragment a second time.
 */
package com.didi.unifylogin.utils

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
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
import androidx.fragment.app.FragmentTransaction
import com.didi.one.unifylogin.login.R
import com.didi.sdk.view.BaseDialogFragment

class ProgressDialogFragment : BaseDialogFragment() {
    /**
     * This stays 0 within this class, so FLAG_DIM_BEHIND in onStart gives no visible dimming.
     */
    private var mDimAmount = 0f
    private var progressImage: ImageView? = null
    private var imageAnimator: ObjectAnimator? = null
    private var mIndeterminateDrawableID = 0
    private var mMessage: String? = null

    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window = dialog.window ?: throw NullPointerException()
        val lp = window.attributes
        lp.dimAmount = mDimAmount
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.attributes = lp
    }

    override fun show(manager: FragmentManager, tag: String?) {
        var tag = tag
        // A null or empty tag is replaced by a fixed one, so the fragment is always added under a
        // non-empty tag.
        if (tag == null || tag.length == 0) {
            tag = "__didi_ProgressDialogFragment"
        }
        super.show(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        // The transaction is committed only when the fragment is not already added, visible or
        // being removed. Otherwise nothing is shown and 0 is returned in place of a back-stack id.
        return if (!isAdded && !isVisible && !isRemoving) {
            super.show(transaction, tag)
        } else 0
    }

    fun setIndeterminateDrawable(resId: Int) {
        mIndeterminateDrawableID = resId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog = dialog
        if (dialog != null && dialog.window != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val progressView = inflater.inflate(R.layout.login_unify_common_loading, container)
            progressImage = progressView.findViewById<View>(R.id.progressImage) as ImageView
            // One linear turn per second, from 0 to 359 degrees, repeated until stopAnimate
            // cancels it.
            val animator = ObjectAnimator.ofFloat(progressImage, "rotation", 0f, 359f)
            imageAnimator = animator
            if (animator != null) {
                animator.interpolator = LinearInterpolator()
                animator.duration = 1000
                animator.repeatCount = ObjectAnimator.INFINITE
                animator.start()
            }
            // An empty or unset message leaves the layout's default text in place.
            if (!TextUtils.isEmpty(mMessage)) {
                val textView = progressView.findViewById<TextView>(R.id.tv_msg)
                textView?.text = mMessage
            }
            return progressView
        }
        return null
    }

    private fun stopAnimate() {
        if (imageAnimator != null) {
            if (progressImage != null) {
                // The image is turned back upright before the cancel, so it does not stay frozen
                // at a partial angle.
                progressImage!!.rotation = 0f
            }
            imageAnimator!!.cancel()
        }
    }

    override fun dismiss() {
        try {
            // If dismissAllowingStateLoss throws, stopAnimate is skipped and the error is dropped.
            super.dismissAllowingStateLoss()
            stopAnimate()
        } catch (e: Exception) {
        }
    }


    fun setContent(msg: String, canCancel: Boolean) {
        this.mMessage = msg
        // This decides whether the back key or an outside touch may close the dialog.
        isCancelable = canCancel
    }
}
