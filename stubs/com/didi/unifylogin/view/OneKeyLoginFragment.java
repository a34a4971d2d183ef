package com.didi.unifylogin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.thirdpartylogin.base.AbsThirdPartyLoginBase;
import com.didi.thirdpartylogin.base.ThirdPartyLoginManager;
import com.didi.thirdpartylogin.base.onekey.AbsOneKeyLogin;
import com.didi.thirdpartylogin.base.onekey.OneKeyPhoneModel;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.component.ThirdPartLoginPresenter;
import com.didi.unifylogin.base.view.AbsLoginHomeFragment;
import com.didi.unifylogin.onekey.OneKeyLoginHelper;
import com.didi.unifylogin.presenter.ability.ILoginHomePresenter;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.phone.PhoneUtils;
import com.didi.unifylogin.view.ability.ILoginHomeView;

import java.util.List;

/**
 * Stand-in (stubs/, see README) for the login SDK: one-key login, the phone the carrier gave and
 * a button that signs it in through the one-key provider; "other phone" goes to the phone input.
 * The app registers no one-key provider, so nothing shows it.
 */
public class OneKeyLoginFragment extends AbsLoginHomeFragment<ILoginHomePresenter> {

    protected View mNewOtherWayLayout;
    protected TextView mNewPhoneWay;
    protected TextView mPrePhoneText;
    protected TextView mVendorInfo;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_one_key_half_screen, container, false);
        homeContentView = view.findViewById(R.id.login_home_content_view);
        mLoginTopInfoView = view.findViewById(R.id.login_top_view);
        mPrePhoneText = view.findViewById(R.id.text_pre_phone);
        mVendorInfo = view.findViewById(R.id.tv_vendor_info);
        lawLayout = view.findViewById(R.id.law_layout);
        lawCheckRl = view.findViewById(R.id.rl_law);
        lawCbExtend = view.findViewById(R.id.ll_cb_extend);
        lawCb = view.findViewById(R.id.cb_law);
        lawLinkTv = view.findViewById(R.id.tv_law);
        lawTipView = view.findViewById(R.id.law_tip_view);
        optLawCheckRl = view.findViewById(R.id.rl_optional_law);
        optLawCbExtend = view.findViewById(R.id.ll_cb_optional_extend);
        optLawCb = view.findViewById(R.id.cb_optional_law);
        optLawLinkTv = view.findViewById(R.id.tv_optional_law);
        mNextButton = view.findViewById(R.id.btn_next);
        mNewOtherWayLayout = view.findViewById(R.id.login_unify_new_other_way_layout);
        mNewPhoneWay = view.findViewById(R.id.login_unify_other_phone_way);
        mLoginWithProblemText = view.findViewById(R.id.login_unify_new_problem_text);
        return view;
    }

    @Override
    protected ILoginHomePresenter bindPresenter() {
        return new OneKeyPresenter(this, context);
    }

    @Override
    protected void updateView() {
        super.updateView();
        OneKeyPhoneModel phone = OneKeyLoginHelper.getOneKeyPhone();
        mPrePhoneText.setText(phone == null ? null : PhoneUtils.hideMiddleDigital(phone.getmPhone()));
        mVendorInfo.setText(phone == null ? null : phone.getmVendor());
    }

    @Override
    public void initListener() {
        super.initListener();
        mNewPhoneWay.setOnClickListener(v -> presenter.transform(LoginState.STATE_INPUT_PHONE));
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_ONE_KEY;
    }

    private static class OneKeyPresenter extends LoginBasePresenter<ILoginHomeView> implements ILoginHomePresenter {

        OneKeyPresenter(ILoginHomeView view, Context context) {
            super(view, context);
        }

        @Override
        public List<AbsThirdPartyLoginBase> getThirdPartyLoginList() {
            return ThirdPartyLoginManager.getThirdPartyLogins();
        }

        @Override
        public void nextOperate() {
            AbsOneKeyLogin oneKey = ThirdPartyLoginManager.getAbsOneKeyLogin();
            if (!view.isAgreeLaw()) {
                view.showLawTip();
            } else if (oneKey != null) {
                new ThirdPartLoginPresenter().getThirdPartyToken(oneKey, true);
            }
        }

        @Override
        public void loginWithProblem() {
            transform(LoginState.STATE_INPUT_PHONE);
        }

        @Override
        public void onResume() {
        }
    }
}
