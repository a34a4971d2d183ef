package com.didi.unifylogin.utils.phone;

import android.text.Editable;

import com.didi.unifylogin.utils.customview.LoginCustomButton;
import com.didi.unifylogin.utils.simplifycode.LoginTextWatcher;

/** Stand-in (stubs/, see README) for the login SDK: an edit of the phone clears the next button's failed state. */
public class LoginPhoneTextWatcher extends LoginTextWatcher {

    private final LoginCustomButton button;

    public LoginPhoneTextWatcher(LoginCustomButton button) {
        this.button = button;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (button != null) {
            button.hideLoading();
        }
    }
}
