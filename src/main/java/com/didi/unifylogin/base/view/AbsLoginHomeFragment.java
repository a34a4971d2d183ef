/*
 * Base for login home screens: updateView lays out the third-party login entries, the title bar
 * and the law checkbox with its clickable clause text, and initListener wires up the next button,
 * the problem link and both checkboxes. Each user change to a checkbox is mirrored into
 * LoginStore. isAgreeLaw reads the box to gate third-party logins, which otherwise get either a
 * law dialog or a shake-and-tip prompt. The clause text built in setClause is kept in
 * textSpannedLaw and reused by showLawDialog, so updateView must run before the dialog shows it.
 * Subclasses extend the clause through setOtherClause and override hideSoftInput.
 */
package com.didi.unifylogin.base.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.thirdpartylogin.base.AbsThirdPartyLoginBase;
import com.didi.unifylogin.api.LoginPreferredConfig;
import com.didi.unifylogin.api.LoginTextAdapter;
import com.didi.unifylogin.base.manager.LoginFragmentManager;
import com.didi.unifylogin.callback.CallbackManager;
import com.didi.unifylogin.component.ThirdPartLoginPresenter;
import com.didi.unifylogin.component.ThirdPartLoginView;
import com.didi.unifylogin.config.ConfigType;
import com.didi.unifylogin.listener.ListenerManager;
import com.didi.unifylogin.presenter.ability.ILoginHomePresenter;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.CertificationController;
import com.didi.unifylogin.utils.LangLoginUtil;
import com.didi.unifylogin.utils.LoginLog;
import com.didi.unifylogin.utils.LoginOmegaUtil;
import com.didi.unifylogin.utils.customview.LoginTipView;
import com.didi.unifylogin.view.ability.ILoginHomeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页页面基类
 */
public abstract class AbsLoginHomeFragment<P extends ILoginHomePresenter>
        extends AbsLoginExtendedFragment<P> implements ILoginHomeView {
    protected View homeContentView;
    protected RelativeLayout lawCheckRl;
    protected CheckBox lawCb;
    protected LinearLayout lawCbExtend;
    protected TextView lawLinkTv;
    protected RelativeLayout lawLayout;
    protected LoginTipView lawTipView;
    /**
     * Rebuilt by setClause on each updateView; showLawDialog shows this same instance.
     */
    protected SpannableStringBuilder textSpannedLaw;

    /**
     * updateView hides the optional agreement row and resets its stored flag to false; onResume
     * re-syncs that flag from optLawCb.
     */
    protected RelativeLayout optLawCheckRl;
    protected CheckBox optLawCb;
    protected LinearLayout optLawCbExtend;
    protected TextView optLawLinkTv;

    protected LinearLayout mThirdPartLayout;
    protected ThirdPartLoginView mThirdPartLoginView;
    protected TextView mLoginWithProblemText;

    @Override
    protected void updateView() {
        super.updateView();
        showThirdPartyView();
        mLoginWithProblemText.setVisibility(LoginPreferredConfig.isShowLoginWithProblem() ? View.VISIBLE : View.GONE);
        BaseViewUtil.setHomeTopView(context, mLoginTopInfoView, messenger, getNowState());

        // 设置头部跳过按钮
        if (LoginPreferredConfig.isSupportJump()) {
            setTitleBarRightVisible(true);
            setTitleBarRightText(getString(R.string.login_unify_jump));
            // Adds a skip action to the title bar, shown only when jumping is supported.
            setTitleBarRightListener(v -> {
                goJump();
            });
        }
        // 设置左侧返回键
        setTitleBarLeftVisible(LoginPreferredConfig.isHomeCanBacke());
        if (LoginPreferredConfig.isDefLawSelected()){
            // Forces the stored flag to true so it agrees with the box, which is checked just
            // below.
            LoginStore.getInstance().setLawChecked(true);
        }

        // The box starts checked when the law is default-selected. Otherwise it shows the stored
        // value only when the cache flag is on, and starts unchecked on every updateView.
        lawCb.setChecked(LoginPreferredConfig.isDefLawSelected()
                || LoginPreferredConfig.getIsLawCbUseCache() && LoginStore.getInstance().isLawChecked());
        // The optional agreement always starts unchecked in the store here, whatever optLawCb
        // shows.
        LoginStore.getInstance().setOptLawChecked(false);
        lawLayout.setVisibility(View.VISIBLE);
        setClause();
        optLawCheckRl.setVisibility(View.GONE);
    }

    /**
     * Builds the clause as the agree text, a space and the hint, with only the part after the
     * agree text colored and clickable. The hint string takes priority over the resource id; when
     * the id is -1 and the string is empty, the builder stays empty. For example, a 5-character
     * agree text and a 5-character hint give 11 characters, and both spans cover [5, 11), which
     * includes the space.
     */
    private void setClause(){
        //条款协议展示
        boolean shouldHideLaw = LoginPreferredConfig.getLawHintResId() == -1 &&
                TextUtils.isEmpty(LoginPreferredConfig.getLawHint()) ;
        String first = getString(R.string.login_unify_str_agree);
        String lawUrlHint;
        textSpannedLaw = new SpannableStringBuilder();
        if (!shouldHideLaw) {
            if (TextUtils.isEmpty(LoginPreferredConfig.getLawHint())) {
                lawUrlHint = getString(LoginPreferredConfig.getLawHintResId());
            } else {
                lawUrlHint = LoginPreferredConfig.getLawHint();
            }
            textSpannedLaw.append(first).append(" ");
            textSpannedLaw.append(lawUrlHint);

            // A non-empty URL from the policy listener is opened first, otherwise the configured
            // law URL. If both are empty, nothing opens, but the click event is still sent.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    new LoginOmegaUtil("tone_p_x_login_law_ck").send();
                    if (LoginPreferredConfig.getPolicyListener() != null) {
                        String url = LoginPreferredConfig.getPolicyListener().getPolicyUrl();
                        if (!TextUtils.isEmpty(url)) {
                            LoginLog.write(TAG + " click LawUrl");
                            CertificationController.loadLawStatus(getActivity(), url);
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(LoginPreferredConfig.getLawUrl())) {
                        LoginLog.write(TAG + " click LawUrl");
                        CertificationController.loadLawStatus(getActivity(), LoginPreferredConfig.getLawUrl());
                    }
                }

                //去除下划线
                @Override
                public void updateDrawState(TextPaint ds) {
                    // super is not called, so the span adds neither an underline nor the link
                    // color, and the ForegroundColorSpan color stays in effect.
                    ds.setUnderlineText(false);
                }
            };
            textSpannedLaw.setSpan(new ForegroundColorSpan(getResources().getColor(LoginPreferredConfig.getLawHintTextColorId())), first.length(),
                    textSpannedLaw.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpannedLaw.setSpan(clickableSpan, first.length(), textSpannedLaw.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Runs even when the law clause was skipped, so subclasses may add clauses to an empty
        // builder.
        setOtherClause(textSpannedLaw);

        if (lawLinkTv != null) {
            // Clickable spans receive taps only with LinkMovementMethod; the transparent highlight
            // avoids a colored block when a link is pressed.
            lawLinkTv.setMovementMethod(LinkMovementMethod.getInstance());
            lawLinkTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
            lawLinkTv.setText(textSpannedLaw);
        }
    }

    protected void setOtherClause(SpannableStringBuilder textSpannedLaw) {
    }

    /**
     * Copies the presenter's list, then orders it: entries for the fixed channels come first in
     * the listed order, at most one per channel, and all other entries follow in their original
     * order. For example, channels [wechat, X, alipay] become [alipay, wechat, X].
     */
    protected void showThirdPartyView() {
        // 获取合作登录的IList
        List<AbsThirdPartyLoginBase> thirdPartyLoginList = new ArrayList<>();
        List<AbsThirdPartyLoginBase> list = presenter.getThirdPartyLoginList();
        if (list != null && !list.isEmpty()) {
            thirdPartyLoginList.addAll(list);
        }

        // The presenter is still queried when the view is absent; only the display is skipped.
        if (mThirdPartLoginView == null) return;
        if (thirdPartyLoginList.size() == 0) {
            mThirdPartLoginView.setVisibility(View.GONE);
        } else {
            String[] queue = new String[]{
                    "alipay", "wechat",
                    "ctdid", "oneKeyAli",
                    "OneKeyPhoneLogin"
            };
            List<AbsThirdPartyLoginBase> priorityQueue = new ArrayList<>();
            for (int i = 0; i < queue.length; i++) {
                String channel = queue[i];
                AbsThirdPartyLoginBase current = null;
                for (AbsThirdPartyLoginBase login : thirdPartyLoginList) {
                    if (login.getChannel().equals(channel)) {
                        current = login;
                        break;
                    }
                }
                if (current != null) {
                    priorityQueue.add(current);
                }
            }
            thirdPartyLoginList.removeAll(priorityQueue);
            priorityQueue.addAll(thirdPartyLoginList);

            LoginLog.write("getThirdPartyLoginList size " + priorityQueue.size());
            mThirdPartLoginView.setFragment(this);
            // Clicks index into the reordered list, so the adapter must receive this same
            // priorityQueue.
            mThirdPartLoginView.initAdapter(priorityQueue, position -> {
                AbsThirdPartyLoginBase absThirdPartyLoginBase = priorityQueue.get(position);
                // One-key logins skip the law check. Without agreement, the dialog variant checks
                // the box on agree and continues the login; the default variant shakes the row and
                // shows the tip, and the click ends there.
                if (isAgreeLaw() || absThirdPartyLoginBase.isOneKeyLogin() || "OneKeyPhoneLogin".equals(absThirdPartyLoginBase.getChannel())) {
                    getThirdPartyToken(absThirdPartyLoginBase);
                } else {
                    if (LoginPreferredConfig.isRemindLawByDialog() == ConfigType.TREATMENT) {
                        this.showLawDialog(() -> {
                            updateCheckState(true);
                            getThirdPartyToken(absThirdPartyLoginBase);
                        });
                    } else {
                        showLawTip();
                    }
                }
            });
            mThirdPartLoginView.setVisibility(View.VISIBLE);
        }
    }

    private void getThirdPartyToken(AbsThirdPartyLoginBase absThirdPartyLoginBase) {
        // The click event is sent before the presenter check, so it is recorded even when no token
        // is requested.
        new LoginOmegaUtil("pub_p_x_login_social_ck", absThirdPartyLoginBase)
                .add("social", absThirdPartyLoginBase.getChannel())
                .add("source", LoginStore.getInstance().getSource())
                .send();
        ThirdPartLoginPresenter thirdPartLoginPresenter = mThirdPartLoginView.getPresenter();
        if (thirdPartLoginPresenter == null) {
            LoginLog.write(TAG + "ThirdPartLoginView item click but ThirdPartLoginPresenter is null");
            return;
        }
        thirdPartLoginPresenter.getThirdPartyToken(absThirdPartyLoginBase, false);
    }

    @Override
    public FragmentBgStyle getFragmentBgStyle() {
        return FragmentBgStyle.LOGIN_STYLE;
    }

    @Override
    public void initListener() {
        // Sends the confirm event, including whether the law box counts as agreed. It notifies the
        // resource-track listener only when both the new-user title and subtitle are non-empty,
        // hides the keyboard, then hands off to the presenter.
        mNextButton.setOnClickListener(v -> {
            new LoginOmegaUtil("pub_login_confirm_ck")
                    .add("login_type", LoginFragmentManager.isHalfScreen() ? "popuplogin" : "normal")
                    .add("policy_state", isAgreeLaw() ? "1" : "0")
                    .add("source", LoginStore.getInstance().getSource())
                    .send();
            LoginTextAdapter textAdapter = LoginPreferredConfig.getTextAdapter(messenger);
            if (null != textAdapter && !TextUtils.isEmpty(textAdapter.getHomeNewUserTitle(context))
                    && !TextUtils.isEmpty(textAdapter.getHomeNewUserSubTitle(context))) {
                if (null != ListenerManager.getResourceTrackListener()) {
                    ListenerManager.getResourceTrackListener().onClick();
                }
            }
            //隐藏软键盘
            this.hideSoftInput();
            presenter.nextOperate();
        });
        // A touch listener registered under the key home, if present, is attached to the next
        // button.
        if (ListenerManager.getNextBtnTouchListeners() != null) {
            if (ListenerManager.getNextBtnTouchListeners().get("home") != null) {
                mNextButton.setOnTouchListener(ListenerManager.getNextBtnTouchListeners().get("home"));
            }
        }
        mLoginWithProblemText.setOnClickListener(view -> {
            new LoginOmegaUtil("pub_problems_encountered_ck")
                    .add("login_type", LoginFragmentManager.isHalfScreen() ? "popuplogin" : "normal")
                    .add("source", LoginStore.getInstance().getSource())
                    .send();
            presenter.loginWithProblem();
        });
        lawCbExtend.setOnClickListener(view -> {
            // Writes the negated current value before flipping the box, so the store and the box
            // end up equal. Unlike a tap on the box itself, this path leaves lawTipView as it is.
            LoginStore.getInstance().setLawChecked(!lawCb.isChecked());
            lawCb.setChecked(!lawCb.isChecked());
        });
        lawCb.setOnClickListener(view -> {
            // Checking the box hides a visible tip; INVISIBLE keeps the tip's space in the layout.
            if (lawCb.isChecked() && lawTipView != null && lawTipView.getVisibility() == View.VISIBLE) {
                lawTipView.setVisibility(View.INVISIBLE);
            }
            LoginStore.getInstance().setLawChecked(lawCb.isChecked());
        });

        optLawCbExtend.setOnClickListener(view -> {
            // Same toggle as the law row, applied to the optional agreement.
            LoginStore.getInstance().setOptLawChecked(!optLawCb.isChecked());
            optLawCb.setChecked(!optLawCb.isChecked());
        });
        optLawCb.setOnClickListener(view -> {
            LoginStore.getInstance().setOptLawChecked(optLawCb.isChecked());
        });
    }

    @Override
    public boolean isAgreeLaw() {
        // Counts as agreed when the box or the whole law layout is not visible, so a hidden
        // agreement does not block the login paths that call this.
        return lawCb.getVisibility() != View.VISIBLE || lawLayout.getVisibility() != View.VISIBLE || lawCb.isChecked();
    }

    protected void hideThirdPartyView() {
        if (mThirdPartLoginView != null) {
            mThirdPartLoginView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        if (optLawCb != null) {
            // Re-syncs the stored optional flag from the box, because updateView sets that flag to
            // false in the store.
            LoginStore.getInstance().setOptLawChecked(optLawCb.isChecked());
        }
        messenger.setSecondaryNumberLogin(false);
    }

    @Override
    public void showLawTip() {
        // 注意无障碍改造
        lawTipView.announceForAccessibility(LangLoginUtil.INSTANCE.getString(context, R.string.login_unify_tip_need_accept_law));
        // The shake keyframes are origin, +20, origin, -20, origin over 200 ms; a repeat count of
        // 2 gives three runs, about 600 ms, before the tip appears.
        float originX = lawCheckRl.getTranslationX();
        float tranSlationX = 20;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(lawCheckRl, "translationX",
                originX,
                tranSlationX,
                originX,
                -tranSlationX,
                originX);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(200);
        objectAnimator.setRepeatCount(2);
        objectAnimator.start();
        // The listener is added right after start(); only onAnimationEnd does any work, and it
        // fires after the three runs finish.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lawTipView.showWithAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        LoginLog.write("lawCheckbox is not selected");
        new LoginOmegaUtil("tone_p_x_law_confm_sw").send();
    }

    @Override
    public void showLawDialog(CallbackManager.LawDialogCallback lawDialogCallback) {
        // The message reuses textSpannedLaw with LinkMovementMethod so its links stay clickable
        // inside the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.login_unify_view_law_dialog, null);
        TextView lawDialogTitleTv = view.findViewById(R.id.tv_law_title);
        lawDialogTitleTv.setText(LangLoginUtil.INSTANCE.getString(context, R.string.login_unify_law_dialog_title));

        TextView lawDialogMessageTv = view.findViewById(R.id.tv_law_message);
        lawDialogMessageTv.setMovementMethod(LinkMovementMethod.getInstance());
        lawDialogMessageTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        lawDialogMessageTv.setText(textSpannedLaw);

        BaseViewUtil.showCustomDialog(getBaseActivity(),
                view,
                LangLoginUtil.INSTANCE.getString(context, R.string.login_unify_law_dialog_agree),
                LangLoginUtil.INSTANCE.getString(context, R.string.login_unify_law_dialog_disagree),
                anotherDialogListener -> {
                    lawDialogCallback.onAgree();
                    new LoginOmegaUtil("pub_popup_policy_agree_ck").send();
                },
                anotherDialogListener -> {
                    new LoginOmegaUtil("pub_popup_policy_disagree_ck").send();
                }, "login_unify_law_dialog");
        // The impression event is sent after the dialog is requested.
        new LoginOmegaUtil("pub_popup_policy_sw").send();
    }

    @Override
    public void updateCheckState(boolean state) {
        lawCb.setChecked(state);
        // Stores the box value read back after setting it, keeping LoginStore in step with the
        // view.
        LoginStore.getInstance().setLawChecked(lawCb.isChecked());
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
    }

}
