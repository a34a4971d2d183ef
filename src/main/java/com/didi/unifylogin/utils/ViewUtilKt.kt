/*
 * Hides the TextView when the string is null or empty and otherwise shows it with that text.
 */
package com.didi.unifylogin.utils

import android.view.View
import android.widget.TextView

fun TextView.setTextVisible(str: String?) {
    if (str.isNullOrEmpty()) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        setText(str)
    }
}
