package com.didi.unifylogin.utils.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.utils.ViewUtil;
import com.didi.unifylogin.utils.simplifycode.LoginTextWatcher;

/**
 * Stand-in (stubs/, see README) for the login SDK: a six-character code in one input (the
 * layout's android:hint); the listener hears the code once all six are typed.
 */
public class CodeInputView extends LinearLayout {

    public interface InputCompleteListener {
        void onInputComplete(String code);
    }

    private static final int LENGTH = 6;

    private final EditText input;
    private InputCompleteListener listener;

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        input = new EditText(context);
        input.setHint(a.getString(0));
        a.recycle();
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setBackgroundResource(R.drawable.login_unify_edit_layout_bg);
        input.setPadding(input.getPaddingLeft() + 24, 0, 0, 0);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        input.addTextChangedListener(new LoginTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == LENGTH && listener != null) {
                    listener.onInputComplete(s.toString());
                }
            }
        });
    }

    public void setInputType(int type) {
        input.setInputType(type);
    }

    public void setDigits(String digits) {
        input.setKeyListener(DigitsKeyListener.getInstance(digits));
    }

    public EditText getCodeView(int index) {
        return input;
    }

    public void updateView(int width) {
        ViewUtil.setWidth(this, width);
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    public String getCode() {
        return input.getText().toString();
    }

    public void clearCode() {
        input.setText("");
    }
}
