/*
 * Detects the soft keyboard by comparing the decor view height with the bottom of the visible
 * window frame, and notifies registered listeners when that state flips. A single global-layout
 * listener is kept in shared state. addOnGlobalLayoutListener installs it on an activity, and
 * removeOnGlobalLayoutListener must be given that same activity to detach it. The last known state
 * in visibility is shared across activities, so listeners hear only of changes.
 */
package com.didi.unifylogin.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

object SoftKeyBoardUtil {
    const val TAG = "SoftKeyBoardUtil"

    var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * The last reported keyboard state starts false, so a first layout with the keyboard hidden
     * sends no event.
     */
    var visibility = false
    var softKeyBoardChangeListeners = mutableListOf<OnSoftKeyBoardChangeListener>()

    fun addOnGlobalLayoutListener(activity: Activity) {
        // The navigation bar height is read once here and captured by the listener.
        val navigatorBarHeight = getNavigatorBarHeight(activity)
        val decorView = activity.window.decorView
        LoginLog.write(TAG, "onGlobalLayoutListener, navigatorBarHeight: $navigatorBarHeight")
        onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val screenHeight = decorView.height
                val rect = Rect()
                decorView.getWindowVisibleDisplayFrame(rect)
                val newVisibility = calculateVisibility(screenHeight, rect.bottom, navigatorBarHeight)
                // Equal states return early, so each show or hide is sent once per flip even
                // though global layout fires often.
                if (newVisibility == visibility) {
                    LoginLog.write(TAG, "onGlobalLayoutListener, visibility not change")
                    return
                }
                LoginLog.write(TAG, "onGlobalLayoutListener, screenHeight: $screenHeight")
                LoginLog.write(TAG, "onGlobalLayoutListener, visibleHeight: ${rect.bottom}")
                visibility = if (newVisibility) {
                    for (softKeyBoardChangeListener in softKeyBoardChangeListeners) {
                        LoginLog.write(TAG, "softKeyBoardChangeListeners keyBoardShow: ${softKeyBoardChangeListener.hashCode()}")
                        // The value passed is rect.bottom, the visible bottom edge in pixels, not
                        // the keyboard's own height.
                        softKeyBoardChangeListener.keyBoardShow(rect.bottom)
                    }
                    true
                } else {
                    for (softKeyBoardChangeListener in softKeyBoardChangeListeners) {
                        LoginLog.write(TAG, "softKeyBoardChangeListeners keyBoardHide: ${softKeyBoardChangeListener.hashCode()}")
                        softKeyBoardChangeListener.keyBoardHide()
                    }
                    false
                }
            }
        }
        decorView.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    fun removeOnGlobalLayoutListener(activity: Activity) {
        onGlobalLayoutListener?.let { listener ->
            activity.window.decorView.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
        // The field is cleared even when nothing was stored, while visibility keeps its last
        // value.
        onGlobalLayoutListener = null
    }

    fun registerKeyboardListener(listener: OnSoftKeyBoardChangeListener) {
        LoginLog.write(TAG, "registerKeyboardListener: ${listener.hashCode()}")
        // This is a plain list, so a listener added twice is notified twice and each remove drops
        // one entry.
        softKeyBoardChangeListeners.add(listener)
    }

    fun unRegisterKeyboardListener(listener: OnSoftKeyBoardChangeListener) {
        LoginLog.write(TAG, "unRegisterKeyboardListener: ${listener.hashCode()}")
        softKeyBoardChangeListeners.remove(listener)
    }

    private fun getNavigatorBarHeight(activity: Activity): Int {
        val resourceId = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return activity.resources.getDimensionPixelSize(resourceId)
    }

    /**
     * 当前键盘是否展示
     */
    fun nowIsKeyboardShow(activity: Activity?): Boolean {
        // Runs the same check as the layout listener on demand, without changing visibility or
        // notifying anyone. A null activity gives false.
        activity ?: return false
        val navigatorBarHeight = getNavigatorBarHeight(activity)
        val decorView = activity.window.decorView
        val screenHeight = decorView.height
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        return calculateVisibility(screenHeight, rect.bottom, navigatorBarHeight)
    }

    fun forceHideKeyboard(activity: Activity?) {
        activity ?: return
        val input = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Nothing is hidden when no view in the activity holds focus.
        val focusView: View? = activity.currentFocus
        if (focusView != null) {
            input.hideSoftInputFromWindow(focusView.windowToken, 0)
        }
    }

    /**
     * Keyboard counts as shown when the visible bottom differs from both the full height
     * and the height without the navigation bar.
     */
    private fun calculateVisibility(screenHeight: Int, visibleHeight: Int, navigatorBarHeight: Int): Boolean {
        // With a screen of 2000 and a bar of 120, a bottom of 2000 or 1880 means hidden and a
        // bottom of 1200 means shown. Any other gap also counts as shown, even one smaller than a
        // keyboard.
        if (screenHeight == visibleHeight) {
            return false
        }
        return screenHeight - navigatorBarHeight != visibleHeight
    }

    interface OnSoftKeyBoardChangeListener{
        fun keyBoardShow(visibleHeight: Int)
        fun keyBoardHide()
    }
}
