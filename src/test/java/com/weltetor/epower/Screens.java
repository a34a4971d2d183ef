package com.weltetor.epower;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.weltetor.epower.start.StartApp;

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
        return StartApp.webView(view);
    }

    /** Types the text into the input with this hint. */
    static void type(View root, String hint, String text) {
        View view = find(root, hint);
        assertTrue("an input \"" + hint + "\" is on the screen", view instanceof EditText);
        ((EditText) view).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A shown view with the label as its text, its hint (an input's), its content description or its tag. */
    static View find(View view, String label) {
        return StartApp.find(view, label);
    }
}
