package com.didi.unifylogin.view;

import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.presenter.ILoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.base.view.FragmentBgStyle;
import com.didi.unifylogin.utils.KeyboardHelper;
import com.didi.unifylogin.utils.simplifycode.LoginTextWatcher;

/**
 * Stand-in (stubs/, see README): the plain screens of the states whose fragment is not in the
 * first commit: a title, one input (or two), an error line and the next button.
 */
public abstract class PlainInputFragment<P extends ILoginBasePresenter> extends AbsLoginBaseFragment<P> {

    protected EditText input;
    protected EditText inputAgain;
    private TextView errorText;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_plain_input, container, false);
        mLoginTopInfoView = view.findViewById(R.id.cod_top_info_view);
        input = view.findViewById(R.id.login_unify_plain_input);
        inputAgain = view.findViewById(R.id.login_unify_plain_input_again);
        errorText = view.findViewById(R.id.tv_error);
        mNextButton = view.findViewById(R.id.btn_next);
        input.addTextChangedListener(new LoginTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                errorText.setVisibility(View.INVISIBLE);
            }
        });
        mNextButton.setOnClickListener(v -> {
            KeyboardHelper.hideInputMethod(context, input);
            submit();
        });
        return view;
    }

    protected abstract void submit();

    protected void showInputError(String msg) {
        errorText.setText(msg);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public FragmentBgStyle getFragmentBgStyle() {
        return FragmentBgStyle.LOGIN_STYLE;
    }
}
