package com.didi.unifylogin.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.presenter.ILoginBasePresenter;
import com.didi.unifylogin.base.view.ability.ILoginBaseFragment;
import com.didi.unifylogin.utils.customview.LoginCustomButton;
import com.didi.unifylogin.utils.customview.LoginTopInfoView;

/**
 * Stand-in (stubs/, see README) for the login SDK: a login screen. Its view is the title bar
 * (back, and a right text) over the subclass's initView; then the presenter is bound, the
 * listeners set and updateView run. Messages show as toasts; loading shows the activity's dialog.
 */
public abstract class AbsLoginBaseFragment<P extends ILoginBasePresenter> extends Fragment implements ILoginBaseFragment {

    protected final String TAG = getClass().getSimpleName();
    protected Context context;
    protected AbsLoginBaseActivity baseActivity;
    protected FragmentMessenger messenger;
    protected P presenter;
    protected LoginScene preScene;
    protected View contentView;
    protected View titleBar;
    protected View mLoadingView;
    protected LoginCustomButton mNextButton;
    protected LoginTopInfoView mLoginTopInfoView;
    private TextView titleLeft;
    private TextView titleRight;

    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    protected abstract P bindPresenter();

    public abstract FragmentBgStyle getFragmentBgStyle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        baseActivity = (AbsLoginBaseActivity) getActivity();
        context = baseActivity;
        messenger = baseActivity.getMessenger();
        preScene = messenger.getScene();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_unify_fragment_base, container, false);
        titleBar = root.findViewById(R.id.login_unify_title_bar);
        titleLeft = root.findViewById(R.id.login_unify_title_left);
        titleRight = root.findViewById(R.id.login_unify_title_right);
        mLoadingView = root.findViewById(R.id.login_unify_loading_view);
        titleLeft.setOnClickListener(v -> goBack());
        ViewGroup content = root.findViewById(R.id.login_unify_fragment_content);
        contentView = initView(inflater, content);
        content.addView(contentView);
        presenter = bindPresenter();
        initListener();
        updateView();
        return root;
    }

    public void initListener() {
    }

    protected void updateView() {
    }

    public boolean isAutoSlide() {
        return false;
    }

    public boolean canSlide() {
        return true;
    }

    @Override
    public AbsLoginBaseActivity getBaseActivity() {
        return baseActivity;
    }

    @Override
    public FragmentMessenger getMessenger() {
        return messenger;
    }

    public boolean isViewAlive() {
        return isAdded() && getView() != null;
    }

    public void setTitleBarLeftVisible(boolean visible) {
        titleLeft.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitleBarRightVisible(boolean visible) {
        titleRight.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleBarRightText(String text) {
        titleRight.setText(text);
    }

    public void setTitleBarRightListener(View.OnClickListener listener) {
        titleRight.setOnClickListener(listener);
    }

    /** Skips signing in: the flow ends as cancelled. */
    public void goJump() {
        baseActivity.onCancel();
        baseActivity.finish();
    }

    public void setTopViewSubTitle(String subTitle) {
        if (mLoginTopInfoView != null) {
            mLoginTopInfoView.setSubTitle(subTitle);
        }
    }

    /** Puts the cursor in the view, and the keyboard up when it is not only focus. */
    public void showKeyBoardDelay(View view, boolean onlyFocus) {
        if (view == null) {
            return;
        }
        view.postDelayed(() -> {
            view.requestFocus();
            if (!onlyFocus && isViewAlive()) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
            }
        }, 200);
    }

    @Override
    public void showLoading(String msg) {
        baseActivity.showTimeOutLoading(msg, true);
    }

    @Override
    public void hideLoading() {
        baseActivity.hideTimeOutLoading();
    }

    @Override
    public void hideLoadingWithFail(String msg) {
        hideLoading();
    }

    @Override
    public void showBtnLoading() {
        if (mNextButton != null) {
            mNextButton.showLoading(null);
        }
    }

    @Override
    public boolean isShowingBtnLoading() {
        return false;
    }

    @Override
    public void showError(int msg) {
        showError(context.getString(msg));
    }

    @Override
    public void showError(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void showShortCompleted(int msg) {
        showShortCompleted(context.getString(msg));
    }

    @Override
    public void showShortCompleted(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void showLongToast(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    private void toast(String msg, int duration) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, duration).show();
        }
    }

    @Override
    public void showInfoDialog(String title, String message, String button, View.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(button, (dialog, which) -> listener.onClick(null)).show();
    }

    @Override
    public void goBack() {
        baseActivity.onBackPressed();
    }

    @Override
    public void onFlowFinish(int result) {
        baseActivity.onFlowFinish(result, messenger);
    }
}
