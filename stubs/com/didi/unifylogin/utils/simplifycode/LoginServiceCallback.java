package com.didi.unifylogin.utils.simplifycode;

import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.view.ability.ILoginBaseFragment;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.IOException;

/**
 * Stand-in (stubs/, see README) for the login SDK: an answer for a screen. Loading hides first;
 * an answer that handleResponse does not handle shows its error, a failed request the network one.
 */
public abstract class LoginServiceCallback<T extends BaseResponse> implements RpcService.Callback<T> {

    private final ILoginBaseFragment view;

    public LoginServiceCallback(ILoginBaseFragment view) {
        this.view = view;
    }

    public abstract boolean handleResponse(T response);

    @Override
    public void onSuccess(T response) {
        view.hideLoading();
        if (!handleResponse(response)) {
            if (response == null || TextUtils.isEmpty(response.error)) {
                view.showError(R.string.login_unify_net_error);
            } else {
                view.showError(response.error);
            }
        }
    }

    @Override
    public void onFailure(IOException e) {
        view.hideLoading();
        view.showError(R.string.login_unify_net_error);
    }
}
