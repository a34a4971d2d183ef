/*
 * Drives two loading indicators for login fragments: a full-screen timeout loading owned by
 * baseActivity, and an inline loading on mNextButton with the mLoadingView overlay. Each has its
 * own flag, set when it is shown, so hideLoading and hideLoadingWithFail dismiss only what was
 * actually shown, and showError clears both. After five seconds the button loading switches to a
 * non-cancelable full-screen loading through the private handler. That handler's pending callbacks
 * are dropped when the button loading ends or when removeLoadingMessage runs.
 */
package com.didi.unifylogin.base.view;

import android.os.Handler;
import android.view.View;

import com.didi.unifylogin.base.presenter.ILoginBasePresenter;
import com.didi.unifylogin.base.view.ability.ILoginBaseFragment;

/**
 * 如果有TimeoutView的fragment则继承该类
 */
public abstract class AbsLoginExtendedFragment<P extends ILoginBasePresenter> extends AbsLoginBaseFragment<P> implements ILoginBaseFragment {
    /**
     * 记录ProgressDialog或者NextStepButtonView是否正在loading
     */
    private boolean isShowTimeOutLoading;
    /**
     * Set by showBtnLoading and cleared when the button loading is hidden; it is public and is
     * also exposed through isShowingBtnLoading.
     */
    public boolean isShowTimeOutBtnLoading;
    /**
     * 注意：
     * 1. 这里的handler只提供给AbsLoginExtendedFragment内部的各种loading使用
     * 2. 如果外部需要使用handler做一些别的事情，请使用new Handler()
     */
    private final Handler handler = new Handler();

    @Override
    public void showError(int msg) {
        // 当显示错误后，TimeOutView和ProgressDialog的loading都应该隐藏
        super.showError(msg);
        hideLoading();
    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
        hideLoading();
    }

    @Override
    public void showLoading(String msg) {
        showLoading(msg, true);
    }

    public void showLoading(String msg, boolean allowCancel) {
        if (baseActivity != null) {
            baseActivity.showTimeOutLoading(msg, allowCancel);
            // Set only when the activity exists, so a later hide does nothing if no loading could
            // be shown.
            isShowTimeOutLoading = true;
        }
    }

    @Override
    public void hideLoading() {
        // 按照showLoading的方式来决定是否hideLoading
        if (baseActivity != null && isShowTimeOutLoading) {
            baseActivity.hideTimeOutLoading();
            isShowTimeOutLoading = false;
        }

        if (mNextButton != null && isShowTimeOutBtnLoading) {
            mNextButton.hideLoading();
            mLoadingView.setVisibility(View.GONE);
            // Cancels the pending five-second switch so it cannot open a full-screen loading after
            // the button loading has stopped.
            handler.removeCallbacksAndMessages(null);
            isShowTimeOutBtnLoading = false;
        }
    }

    @Override
    public void hideLoadingWithFail(String msg) {
        // 按照showLoading的方式来决定是否hideLoading
        if (baseActivity != null && isShowTimeOutLoading) {
            baseActivity.hideTimeOutLoading();
            isShowTimeOutLoading = false;
        }

        if (mNextButton != null && isShowTimeOutBtnLoading) {
            // Same as hideLoading, except the button shows msg as a failure state instead of
            // returning to normal.
            mNextButton.showFailStatus(msg);
            mLoadingView.setVisibility(View.GONE);
            handler.removeCallbacksAndMessages(null);
            isShowTimeOutBtnLoading = false;
        }
    }

    @Override
    public void showBtnLoading() {
        if (mNextButton != null) {
            mNextButton.showLoading(null);
            mLoadingView.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 按钮loading超过5秒后，改为显示不可取消的全屏loading
                    showLoading("", false);
                }
            }, 5000);
            // The empty listener makes the overlay clickable, so taps on it are consumed instead
            // of reaching the views beneath it.
            mLoadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            isShowTimeOutBtnLoading = true;
        }
    }

    @Override
    public boolean isShowingBtnLoading() {
        return isShowTimeOutBtnLoading;
    }

    public void removeLoadingMessage() {
        if (baseActivity != null && isShowTimeOutLoading) {
            baseActivity.hideTimeOutLoading();
            isShowTimeOutLoading = false;
        }
        // Clears pending callbacks even if no full-screen loading was shown; the button flag and
        // the overlay are left as they are.
        handler.removeCallbacksAndMessages(null);
    }
}
