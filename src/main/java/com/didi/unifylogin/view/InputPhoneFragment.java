/*
 * Shows the phone-number entry screen of the login flow. It inflates the layout, binds the views
 * that the base fragment shares, and passes the typed number to a presenter that moves the login
 * state forward. When prefetch-refresh is enabled and allowed, it checks whether a one-key phone
 * lookup has finished or is still running. Once a number is available, it shows a loading message
 * and switches to the one-key state after one second. While the third-party login view is visible
 * at setup, a keyboard listener slides the header and content up when the keyboard shows and back
 * down when it hides. Input errors get an error background and a shake, and the next edit clears
 * them.
 */
package com.didi.unifylogin.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.UiThreadHandler;
import com.didi.thirdpartylogin.base.ThirdPartyLoginManager;
import com.didi.thirdpartylogin.base.onekey.AbsOneKeyLogin;
import com.didi.thirdpartylogin.base.onekey.OnGetPhoneListener;
import com.didi.thirdpartylogin.base.onekey.OneKeyPhoneModel;
import com.didi.thirdpartylogin.base.onekey.RequestOneKeyScene;
import com.didi.unifylogin.api.LoginPreferredConfig;
import com.didi.unifylogin.base.net.pojo.response.GateKeeperResponse;
import com.didi.unifylogin.base.view.AbsLoginHomeFragment;
import com.didi.unifylogin.base.view.BaseViewUtil;
import com.didi.unifylogin.callback.CallbackManager;
import com.didi.unifylogin.presenter.LoginPhonePresenter;
import com.didi.unifylogin.presenter.ability.IInputPhonePresenter;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.KeyboardHelper;
import com.didi.unifylogin.utils.LangLoginUtil;
import com.didi.unifylogin.utils.LoginChoicePopUtil;
import com.didi.unifylogin.utils.LoginLog;
import com.didi.unifylogin.utils.LoginOmegaUtil;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.SoftKeyBoardUtil;
import com.didi.unifylogin.utils.phone.LoginPhoneTextWatcher;
import com.didi.unifylogin.utils.phone.PhoneUtils;
import com.didi.unifylogin.view.ability.IInputPhoneView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入手机号
 */
public class InputPhoneFragment extends AbsLoginHomeFragment<IInputPhonePresenter> implements IInputPhoneView {

    /**
     * Row holding the phone field; its background switches between the normal and the error
     * drawable.
     */
    protected LinearLayout mPhoneInputLayout;

    /**
     * Wrapper that the shake animation moves sideways on a phone error.
     */
    protected View mPhoneInputShadowLayout;

    protected EditText phoneEt;

    protected TextView phoneErrorText;

    /**
     * Roles from the last identity prompt; the menu click checks the tapped position against this
     * list's size.
     */
    List<GateKeeperResponse.Role> mRoles;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Beyond its own views, this fills fields owned by the base fragment (top info, content,
        // law checkboxes, next button, third-party area). The later listeners and animations use
        // those fields directly.
        View view = inflater.inflate(R.layout.login_unify_fragment_phone, container, false);
        mLoginTopInfoView = view.findViewById(R.id.login_top_view);
        homeContentView = view.findViewById(R.id.login_home_content_view);

        mPhoneInputLayout = view.findViewById(R.id.input_phone_layout);
        mPhoneInputShadowLayout = view.findViewById(R.id.phone_input_shadow_layout);
        phoneEt = view.findViewById(R.id.et_phone);
        phoneErrorText = view.findViewById(R.id.login_unify_phone_error_text);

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

        //下一步按钮
        mNextButton = view.findViewById(R.id.btn_next);

        //遇到问题
        mLoginWithProblemText = view.findViewById(R.id.txt_login_with_problem);

        //第三方登录
        mThirdPartLayout = view.findViewById(R.id.ll_third_part_login);
        mThirdPartLoginView = view.findViewById(R.id.third_part_login);
        return view;
    }

    @Override
    protected void updateView() {
        super.updateView();

        // A number already held by the messenger is put back, so returning to this screen keeps
        // what the user entered.
        if (!TextUtils.isEmpty(messenger.getCell())) {
            phoneEt.setText(messenger.getCell());
        }

        showKeyBoardDelay(phoneEt, false);

        // Lets outside code ask this screen to show its third-party login options; onDestroy
        // clears the callback.
        CallbackManager.Companion.setLoginTypeCallback(() -> showThirdPartyView());

        if (LoginPreferredConfig.isEnablePrefetchRefresh()) {
            LoginLog.write(TAG + " can prefetch-refresh be executed : " + LoginStore.getInstance().canExecuteRefresh());
            // The refresh mark is cleared after one use, so the prefetch check runs at most once
            // until the store sets the mark again.
            if (LoginStore.getInstance().canExecuteRefresh()) {
                prefetchNumber();
                LoginStore.getInstance().setExecuteRefreshMark(false);
            }
        }
    }

    @Override
    public void hideSoftInput() {
        if (getContext() != null) {
            KeyboardHelper.hideInputMethod(getContext(), phoneEt);
        }
    }

    /**
     * 预取号
     */
    private void prefetchNumber() {
        // Handles three cases. With no one-key login it does nothing. If the number is already
        // fetched, it refreshes at once. If a fetch is still running, it waits for it to finish.
        // In any other state no refresh happens.
        AbsOneKeyLogin oneKeyLogin = ThirdPartyLoginManager.getAbsOneKeyLogin();
        LoginLog.write(TAG, "prefetchNumber oneKeyLogin is " + oneKeyLogin);

        if (null == oneKeyLogin) {
            return;
        }
        if (oneKeyLogin.isPreGetPhone()) {
            LoginLog.write(TAG + " prefetchPhone has been completed");
            refresh();
        } else if (oneKeyLogin.isGettingPhone()) {
            LoginLog.write(TAG + " is prefetching number");
            oneKeyLogin.registerGetPhoneListener(new OnGetPhoneListener() {

                @Override
                public RequestOneKeyScene onGetScene() {
                    // Marks this listener as belonging to the one-key init scene.
                    return RequestOneKeyScene.SCENE_ONE_KEY_INIT;
                }

                @Override
                public void onGetPhoneFinish() {
                    boolean isPreGetPhone = oneKeyLogin.isPreGetPhone();
                    LoginLog.write(TAG + " prefetch number success: " + isPreGetPhone);

                    if (isPreGetPhone) {
                        // The switch is skipped only when the store holds a valid list of login
                        // types and "onekey" is not in it. With no valid list, the refresh goes
                        // ahead.
                        if (LoginStore.getInstance().getLoginTypeValidity()
                                && (!LoginStore.getInstance().getAvailableLoginType().contains("onekey"))) {
                            LoginLog.write(TAG + " onekey is not available, no transform");
                        } else {
                            refresh();
                        }
                    }
                }

                @Override
                public void onGetPhoneSuccess(OneKeyPhoneModel model) {
                }

                @Override
                public void onGetPhoneFail(String msg) {
                }
            });
        }
    }

    /**
     * 预取号成功后交互刷新
     */
    private void refresh() {
        // Flags that the one-key screen was reached by prefetch from phone input, then shows the
        // loading text while the delayed switch is pending.
        messenger.setPrefetchFromInputPhone(true);
        showLoading(LangLoginUtil.INSTANCE.getString(context, R.string.login_unify_prefetch_success_refresh));
        // Waits 1000 ms so the loading message is visible before the presenter moves to the
        // one-key state.
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                presenter.transform(LoginState.STATE_ONE_KEY);

                LoginLog.write(TAG + " transform to OneKeyLoginFragment");
                new LoginOmegaUtil("pub_pas_one_click_login_refresh_sw").send();
            }
        }, 1000);
    }

    @Override
    protected void setOtherClause(SpannableStringBuilder lawContent) {
        super.setOtherClause(lawContent);
        // A null clause leaves the law layout's visibility as the base class set it. Empty text
        // hides the layout, and any non-empty text shows it.
        if (lawContent == null) {
            return;
        }
        lawLayout.setVisibility(lawContent.toString().length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        super.initListener();
        // One watcher is handed the next button; the second resets the error display on every
        // edit.
        phoneEt.addTextChangedListener(new LoginPhoneTextWatcher(mNextButton));
        phoneEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the error line's space, so the layout does not
                // jump when the error clears.
                phoneErrorText.setVisibility(View.INVISIBLE);
                mPhoneInputLayout.setBackgroundResource(R.drawable.login_unify_edit_layout_bg);
            }
        });

        // The keyboard listener is only needed to move the third-party view. onDestroyView
        // unregisters it under the same visibility check.
        if (mThirdPartLoginView.getVisibility() == View.VISIBLE) {
            SoftKeyBoardUtil.INSTANCE.registerKeyboardListener(onSoftKeyBoardChangeListener);
        }
    }


    @Override
    public boolean isAutoSlide() {
        // Auto slide applies only when no third-party logins are configured (the list is null or
        // empty).
        return ThirdPartyLoginManager.getThirdPartyLogins() == null || ThirdPartyLoginManager.getThirdPartyLogins().size() <= 0;
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_INPUT_PHONE;
    }

    @Override
    public void onResume() {
        super.onResume();

        LoginLog.write(TAG, "onResume, SoftKeyBoardUtil addOnGlobalLayoutListener");
        // Paired with the removal in onPause, so layout changes are watched only while the screen
        // is in the foreground.
        SoftKeyBoardUtil.INSTANCE.addOnGlobalLayoutListener(getBaseActivity());

        // Setting the current text again fires the text watchers once more, which refreshes the
        // next-button state and hides any stale error. The cursor is then moved to the end of the
        // number.
        phoneEt.setText(phoneEt.getText());
        phoneEt.setSelection(phoneEt.getText().length());
    }

    @Override
    public String getPhone() {
        if (phoneEt != null) {
            // Returns the number in normalized form from PhoneUtils instead of the display text.
            // Before the view exists the result is null.
            return PhoneUtils.toNormalPhone(phoneEt.getText().toString());
        }
        return null;
    }

    @Override
    public void setPhone(String phone) {
        if (phoneEt != null) {
            phoneEt.setText(phone);
        }
    }

    @Override
    public void selectDoubleIdentity(final List<GateKeeperResponse.Role> roles) {
        // Stored so the click handler can check a tapped position against the role count.
        mRoles = roles;
        removeLoadingMessage();
        // Shows one menu entry per role. Picking an entry saves that role and logs in with its
        // login type; cancelling only hides loading.
        LoginChoicePopUtil.showPopMenu(baseActivity, LoginChoicePopUtil.getChoicesFormRole(mRoles),
                new AdapterView.OnItemClickListener() {
                    //点击某个菜单
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        if (position < mRoles.size()) {
                            int roleId = roles.get(position).id;
                            LoginStore.getInstance().setAndSaveRole(roleId);
                            LoginLog.write(TAG + " selectDoubleIdentity role:" + roleId);

                            // Only role ids 0 and 2 have their own click events; other ids send
                            // nothing here.
                            switch (roleId) {
                                case 0:
                                    new LoginOmegaUtil("pub_login_double_role_taxi_ck").send();
                                    break;
                                case 2:
                                    new LoginOmegaUtil("pub_login_double_role_pf_ck").send();
                                    break;
                            }
                        }
                        presenter.goLogin(roles.get(position).login_type);
                    }

                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideLoading();
                        new LoginOmegaUtil("pub_login_double_role_cancel_ck").send();
                    }
                }
        );
        new LoginOmegaUtil("pub_login_double_role_sw").send();
    }

    @Override
    public void showPhoneError(String msg) {
        // The error stays until the next text change, where afterTextChanged hides it and restores
        // the normal background.
        phoneErrorText.setVisibility(View.VISIBLE);
        phoneErrorText.setText(msg);
        mPhoneInputLayout.setBackgroundResource(R.drawable.login_unify_edit_error_layout_bg);
        // The shake starts from the wrapper's current horizontal offset; the listener callbacks
        // are left empty.
        BaseViewUtil.startShakeAnim(mPhoneInputShadowLayout, mPhoneInputShadowLayout.getTranslationX(), new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    protected IInputPhonePresenter bindPresenter() {
        LoginLog.write(TAG + " bindPresenter preScene:" + preScene.getSceneNum());
        return new LoginPhonePresenter(this, context);
    }

    @Override
    public void onDestroyView() {
        // Same visibility check as in initListener, so unregistering matches the earlier
        // registration.
        if (mThirdPartLoginView.getVisibility() == View.VISIBLE) {
            SoftKeyBoardUtil.INSTANCE.unRegisterKeyboardListener(onSoftKeyBoardChangeListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The keyboard is hidden before the global layout listener is removed, so the hide happens
        // while the listener is still attached.
        KeyboardHelper.hideInputMethod(context, contentView);
        LoginLog.write(TAG, "onPause, SoftKeyBoardUtil removeOnGlobalLayoutListener");
        SoftKeyBoardUtil.INSTANCE.removeOnGlobalLayoutListener(getBaseActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the callback set in updateView so outside code no longer reaches this fragment.
        CallbackManager.Companion.setLoginTypeCallback(null);
    }

    @Override
    public void clearFocus() {
        phoneEt.clearFocus();
    }

    /**
     * Measurements are taken in keyBoardShow and kept in the fields below. keyBoardHide reuses
     * them to play the same moves in reverse. If hide comes before any show, every field is zero
     * and the animations move nothing.
     */
    private final SoftKeyBoardUtil.OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener = new SoftKeyBoardUtil.OnSoftKeyBoardChangeListener() {

        // Vertical distance from the top of the third-party container down to the login view
        // inside it.
        int thirdViewOffset;
        int logoHeight;
        int titleBottomOffset;
        int topInfoHeight;

        // True when the whole top info block must be moved off, not just the logo.
        boolean needHideAll;

        @Override
        public void keyBoardShow(int height) {
            if (!isViewAlive()) {
                return;
            }
            Rect rectLayout = new Rect();
            mThirdPartLayout.getGlobalVisibleRect(rectLayout);
            LoginLog.write("SoftKeyBoardUtil", "mThirdPartLayout top: " + rectLayout.top);

            Rect rectView = new Rect();
            mThirdPartLoginView.getGlobalVisibleRect(rectView);
            LoginLog.write("SoftKeyBoardUtil", "mThirdPartLoginView top: " + rectView.top);

            int viewHeight = rectView.bottom - rectView.top;
            LoginLog.write("SoftKeyBoardUtil", "mThirdPartLoginView height: " + viewHeight);

            // Example: container top 1500 and login view top 1620 give an offset of 120. Moving
            // the view up by 120 lines its top up with the container's top.
            thirdViewOffset = rectView.top - rectLayout.top;

            LoginLog.write("SoftKeyBoardUtil", "mThirdPartLoginView offset: " + thirdViewOffset);

            topInfoHeight=mLoginTopInfoView.getHeight();
            LoginLog.write("SoftKeyBoardUtil", "mLoginTopInfoView height: " + topInfoHeight);

            logoHeight = mLoginTopInfoView.getLogoImage().getHeight();
            LoginLog.write("SoftKeyBoardUtil", "mLogoImage height: " + logoHeight);

            titleBottomOffset = (int) getResources().getDimension(R.dimen.login_unify_dimen_20dp);
            LoginLog.write("SoftKeyBoardUtil", "mSubTitleText offset: " + titleBottomOffset);


            // Example: layout top 1500, view height 200, logo 150 and title offset 60 give 1490.
            // With a height of 900 that exceeds it, the whole top info block is hidden; with 1600,
            // only the logo fades.
            needHideAll = rectLayout.top+viewHeight - logoHeight - titleBottomOffset>height;

            AnimatorSet set = new AnimatorSet();
            List<Animator> animatorList = new ArrayList<>();

            // In the partial case, the logo fades out and the title and subtitle move up by the
            // logo's height to fill its space.
            if (!needHideAll) {
                animatorList.add(ObjectAnimator.ofFloat(mLoginTopInfoView.getLogoImage(), "alpha", 1F, 0F));
                animatorList.add(ObjectAnimator.ofFloat(mLoginTopInfoView.getTitle(), "translationY", 0, -logoHeight));
                animatorList.add(ObjectAnimator.ofFloat(mLoginTopInfoView.getSubTitle(), "translationY", 0, -logoHeight));
            }

            // The content moves up by the full top-info height, or by the logo height plus the
            // title offset. In the example that is 150 + 60 = 210.
            animatorList.add(ObjectAnimator.ofFloat(homeContentView, "translationY", 0, -(needHideAll?topInfoHeight:(logoHeight + titleBottomOffset))));
            // Every animation in the set runs at the same time, starting from zero translation.
            animatorList.add(ObjectAnimator.ofFloat(mThirdPartLoginView, "translationY", 0, -thirdViewOffset));
            set.playTogether(animatorList);
            set.start();
        }

        @Override
        public void keyBoardHide() {
            AnimatorSet set = new AnimatorSet();
            List<Animator> animatorList = new ArrayList<>();

            // Uses the needHideAll value from the last show, so exactly the animations that were
            // played get reversed.
            if (!needHideAll) {
                animatorList.add(ObjectAnimator.ofFloat(mLoginTopInfoView.getLogoImage(), "alpha", 0F, 1F));
                animatorList.add(ObjectAnimator.ofFloat(mLoginTopInfoView.getTitle(), "translationY", -logoHeight, 0));
                animatorList.add(ObjectAnimator.ofFloat(mLoginTopInfoView.getSubTitle(), "translationY", -logoHeight, 0));
            }
            // Returns the content from the same offset that keyBoardShow moved it to, ending at
            // zero.
            animatorList.add(ObjectAnimator.ofFloat(homeContentView, "translationY", -(needHideAll?topInfoHeight:(logoHeight + titleBottomOffset)), 0));

            animatorList.add(ObjectAnimator.ofFloat(mThirdPartLoginView, "translationY", -thirdViewOffset, 0));
            set.playTogether(animatorList);
            set.start();
        }
    };
}
