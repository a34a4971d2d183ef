package com.didi.compliance.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the compliance library's privacy dialog (stubs/, see README): a title, the
 * message, a link line that opens the policy, and refuse / agree buttons that close the dialog
 * and answer the listener.
 */
public class PrivacyDialog {

    /** What the link line does when tapped. */
    public interface LinkJump {
        void jump();
    }

    private final Activity activity;
    private final View contentView;
    private final DialogListener listener;
    private LinkJump linkJump;
    private CharSequence title = "";
    private int titleUnit = -1;
    private float titleSize;
    private CharSequence msg = "";
    private CharSequence desp = "";
    private CharSequence submitText = "";
    private CharSequence cancelText = "";

    /**
     * @param contentView a view shown in place of the message and link; null shows them
     */
    public PrivacyDialog(Activity activity, View contentView, DialogListener listener) {
        this.activity = activity;
        this.contentView = contentView;
        this.listener = listener;
    }

    public void setLinkJump(LinkJump linkJump) {
        this.linkJump = linkJump;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setDialogTitle(int titleRes) {
        this.title = activity.getText(titleRes);
    }

    public void setSubmitText(String text) {
        this.submitText = text;
    }

    public void setCancelText(String text) {
        this.cancelText = text;
    }

    public void setTitleSize(int unit, float size) {
        this.titleUnit = unit;
        this.titleSize = size;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    /** Shows the dialog; when not cancelable, back and taps outside leave it open. */
    public void showDialog(boolean cancelable) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        float dp = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * dp);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(8 * dp);
        root.setBackground(bg);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(0xFF212121);
        titleView.setGravity(Gravity.CENTER);
        if (titleUnit >= 0) {
            titleView.setTextSize(titleUnit, titleSize);
        }
        root.addView(titleView);

        if (contentView != null) {
            root.addView(contentView);
        } else {
            TextView msgView = new TextView(activity);
            msgView.setText(msg);
            msgView.setTextColor(0xFF616161);
            msgView.setPadding(0, pad / 2, 0, pad / 2);
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(msgView);
            root.addView(scroll);

            TextView link = new TextView(activity);
            link.setText(desp);
            link.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{0xFF0D47A1, 0xFF1565C0}));
            link.setPadding(0, 0, 0, pad / 2);
            link.setOnClickListener(v -> {
                if (linkJump != null) {
                    linkJump.jump();
                }
            });
            root.addView(link);
        }

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = button(cancelText, 0xFFEEEEEE, 0xFFBDBDBD, 0xFF424242);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            listener.cancel();
        });
        Button submit = button(submitText, 0xFF1565C0, 0xFF0D47A1, 0xFFFFFFFF);
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            listener.submit();
        });
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        half.setMargins(pad / 4, 0, pad / 4, 0);
        buttons.addView(cancel, half);
        buttons.addView(submit, half);
        root.addView(buttons);

        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        dialog.show();
    }

    private Button button(CharSequence text, int normal, int pressed, int textColor) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(textColor);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        states.addState(new int[0], new ColorDrawable(normal));
        button.setBackground(states);
        return button;
    }
}
