package com.didi.unifylogin.utils.simplifycode;

import android.text.Editable;
import android.text.TextWatcher;

/** Stand-in (stubs/, see README) for the login SDK: a TextWatcher whose methods do nothing until overridden. */
public class LoginTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
