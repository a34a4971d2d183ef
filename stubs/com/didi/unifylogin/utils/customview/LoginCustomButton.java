package com.didi.unifylogin.utils.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.didi.one.unifylogin.login.R;

/**
 * Stand-in (stubs/, see README) for the login SDK: the screens' main button. While loading it
 * shows the loading text; a failure shows its message until the next showLoading or hideLoading.
 */
public class LoginCustomButton extends Button {

    private String btnText;

    public LoginCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        btnText = getText().toString();
        setTextColor(Color.WHITE);
        setBackgroundColor(getResources().getColor(R.color.login_unify_color_theme));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    public void showLoading(String msg) {
        setText(TextUtils.isEmpty(msg) ? getResources().getString(R.string.default_loading_txt) : msg);
    }

    public void hideLoading() {
        setText(btnText);
    }

    public void showFailStatus(String msg) {
        setText(TextUtils.isEmpty(msg) ? btnText : msg);
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String text) {
        btnText = text;
        setText(text);
    }
}
