package com.didi.unifylogin.view;

import android.text.InputType;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.net.pojo.response.GetVerifyTypesResponse;
import com.didi.unifylogin.presenter.SelectVerifyTypePresenter;
import com.didi.unifylogin.presenter.ability.ISelectVerifyTypePresenter;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.phone.PhoneUtils;
import com.didi.unifylogin.view.ability.ISelectVerifyTypeView;

import java.util.List;

/** Stand-in (stubs/, see README): the retrieval's first screen: the lost phone, whose verify types it gets for the next screen. */
public class ConfirmPhoneFragment extends PlainInputFragment<ISelectVerifyTypePresenter> implements ISelectVerifyTypeView {

    @Override
    protected ISelectVerifyTypePresenter bindPresenter() {
        return new SelectVerifyTypePresenter(this, context);
    }

    @Override
    protected void updateView() {
        mLoginTopInfoView.setTitle(getString(R.string.login_unify_confirm_phone_title));
        input.setHint(R.string.login_unify_confirm_phone_hint);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected void submit() {
        String phone = PhoneUtils.toNormalPhone(input.getText().toString());
        if (!PhoneUtils.isPhoneValid(phone)) {
            showInputError(getString(R.string.login_unify_phone_error));
            return;
        }
        messenger.setCell(phone);
        presenter.getVerifyTypes();
    }

    @Override
    public void refreshTypes(List<GetVerifyTypesResponse.Data> types) {
        messenger.setVerifyTypes(types);
        presenter.transform(LoginState.STATE_SELECT_VERIFY_TYPE);
    }

    @Override
    public void refreshResponse(GetVerifyTypesResponse response) {
        refreshTypes(response.getVerifyComments());
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_CONFIRM_PHONE;
    }
}
