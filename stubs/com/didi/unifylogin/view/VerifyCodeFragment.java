package com.didi.unifylogin.view;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.base.view.FragmentBgStyle;
import com.didi.unifylogin.presenter.BaseCodePresenter;
import com.didi.unifylogin.presenter.MultiFactorPresenter;
import com.didi.unifylogin.presenter.VerifyCodePresenter;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.customview.CodeInputView;
import com.didi.unifylogin.utils.phone.PhoneUtils;
import com.didi.unifylogin.view.ability.IVerifyCodeView;

/**
 * Stand-in (stubs/, see README): the code screen. Its code is sent when it first shows (a
 * multi-factor code was sent before it); the sixth digit checks it.
 */
public class VerifyCodeFragment extends AbsLoginBaseFragment<BaseCodePresenter> implements IVerifyCodeView {

    private CodeInputView codeInput;
    private TextView errorText;
    private boolean requested;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_code, container, false);
        mLoginTopInfoView = view.findViewById(R.id.cod_top_info_view);
        codeInput = view.findViewById(R.id.login_unify_code_input);
        errorText = view.findViewById(R.id.tv_error);
        view.findViewById(R.id.login_unify_code_resend).setOnClickListener(v -> presenter.requestSms(messenger.getCodeType()));
        return view;
    }

    @Override
    protected BaseCodePresenter bindPresenter() {
        return messenger.getScene() == LoginScene.SCENE_MULTI_FACTOR
                ? new MultiFactorPresenter(this, context) : new VerifyCodePresenter(this, context);
    }

    @Override
    public void initListener() {
        codeInput.setInputCompleteListener(code -> {
            errorText.setVisibility(View.INVISIBLE);
            presenter.nextOperate();
        });
    }

    @Override
    protected void updateView() {
        setTopViewSubTitle(getString(R.string.login_unify_code_subtitle, PhoneUtils.hideMiddleDigital(messenger.getCell())));
        if (!requested && messenger.getScene() != LoginScene.SCENE_MULTI_FACTOR) {
            requested = true;
            presenter.requestSms(0);
        }
        showKeyBoardDelay(codeInput.getCodeView(0), false);
    }

    @Override
    public String getCode() {
        return codeInput.getCode();
    }

    @Override
    public void showCodeError() {
        codeInput.clearCode();
        errorText.setText(R.string.login_unify_code_error);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetCodeStatus() {
        codeInput.clearCode();
        errorText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNoCodeDialog() {
        new AlertDialog.Builder(context).setMessage(R.string.login_unify_code_not_received)
                .setPositiveButton(R.string.login_unify_verify_dialog_know_button, null).show();
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_CODE;
    }

    @Override
    public FragmentBgStyle getFragmentBgStyle() {
        return FragmentBgStyle.LOGIN_STYLE;
    }
}
