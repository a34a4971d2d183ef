package com.weltetor.epower;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on a screen: finds a label and taps it, then lets the main thread run. */
final class Screens {
    private Screens() {
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog);
        assertTrue("the dialog is showing", dialog.isShowing());
        return dialog;
    }

    static void tap(View root, String label) {
        View view = find(root, label);
        assertNotNull("\"" + label + "\" is on the screen", view);
        // a touch on a view that takes no clicks goes to the first one around it that does
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the input with this hint. */
    static void type(View root, String hint, String text) {
        View view = find(root, hint);
        assertTrue("an input \"" + hint + "\" is on the screen", view instanceof EditText);
        ((EditText) view).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A shown view with the label as its text, its hint (an input's) or its content description. */
    static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((view instanceof TextView && label.contentEquals(((TextView) view).getText()))
                || (view instanceof EditText && label.contentEquals(String.valueOf(((EditText) view).getHint())))
                || label.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
