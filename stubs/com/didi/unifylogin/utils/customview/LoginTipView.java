package com.didi.unifylogin.utils.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;

/** Stand-in (stubs/, see README) for the login SDK: a tip that fades in. */
public class LoginTipView extends TextView {

    public LoginTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(getResources().getColor(R.color.login_unify_color_error));
    }

    public void showWithAnim() {
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        animate().alpha(1f).setDuration(200).start();
    }
}
