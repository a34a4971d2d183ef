/*
 * Builds each screen's view tree in code: a RelativeLayout root holding an optional title bar and,
 * below it, the layout from getLayoutId(). Subclasses shape the screen by overriding getLayoutId()
 * and isShowTitleBar(), which onCreate reads, so their answers must not depend on state set later.
 * Font scale is pinned to 1.0 both when the context is attached and on configuration changes, so
 * text size ignores the system setting. One ProgressDialogFragment is reused by every showLoading
 * overload and dismissed in onDestroy.
 */
package com.weltetor.epower.foundation;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.didi.commoninterfacelib.statuslightning.StatusBarLightingCompat;
import com.didi.unifylogin.utils.ProgressDialogFragment;
import com.weltetor.epower.R;
import com.garvilix.ui.titlebar.CommonTitleBar;

/**
 * 项目公共 Activity 类
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Shared by all showLoading overloads; made in the constructor and made again in showLoading
     * only if it is null.
     */
    private ProgressDialogFragment mLoadingDialog;

    private CommonTitleBar mTitleBarView;
    protected View contentView;

    /**
     * Zero means no content view is inflated, so the root holds only the title bar, or nothing.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Read twice in onCreate and again in getTitleBar, so it should give the same answer each
     * time.
     */
    protected boolean isShowTitleBar() {
        return true;
    }

    public BaseActivity() {
        mLoadingDialog = new ProgressDialogFragment();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Works on a copy so setting fontScale does not touch the base context's own configuration
        // object.
        Configuration overrideConfig = new Configuration(newBase.getResources().getConfiguration());
        //字体大小的系数比例，1.0f为默认大小。
        overrideConfig.fontScale = 1.0f;
        // Resources resolved through the wrapped context use fontScale 1.0, so text sizes are
        // unscaled.
        Context newContext = newBase.createConfigurationContext(overrideConfig);
        super.attachBaseContext(newContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏文字为深色
        StatusBarLightingCompat.setStatusBarBgLightning(this, true);
        RelativeLayout root = new RelativeLayout(this);
        if (isShowTitleBar()) {
            mTitleBarView = new CommonTitleBar(this);
            mTitleBarView.addLeftBackImageButton().setOnClickListener(v -> onBackPressed());
            // The fixed id lets the content view be placed BELOW the bar by a RelativeLayout rule.
            mTitleBarView.setId(R.id.activity_common_title_bar);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.title_bar_height));
            root.addView(mTitleBarView, params);
        }
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            contentView = View.inflate(this, layoutId, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (isShowTitleBar()) {
                params.addRule(RelativeLayout.BELOW, R.id.activity_common_title_bar);
            }
            root.addView(contentView, params);
        }
        setContentView(root);
    }

    /**
     * 获取标题栏
     */
    public CommonTitleBar getTitleBar() {
        // Throws instead of returning null when the bar was never created.
        if (!isShowTitleBar())
            throw new NullPointerException("TitleBar is null, please enable isShowTitleBar() first");
        return mTitleBarView;
    }

    /**
     * 显示 loading dialog
     */
    public void showLoading(boolean cancelable, String text) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialogFragment();
        }
        // Null or empty text falls back to the default loading string.
        mLoadingDialog.setContent(TextUtils.isEmpty(text) ? getString(R.string.default_loading_txt) : text, cancelable);
        mLoadingDialog.show(getSupportFragmentManager(), "loading");
    }

    public void showLoading() {
        showLoading(false, null);
    }

    public void showLoading(int text) {
        showLoading(false, getString(text));
    }

    public void showLoading(String text) {
        showLoading(false, text);
    }

    /**
     * 隐藏 loading dialog
     */
    public void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog with state loss allowed, since state may already have been saved.
        hideLoading();
        super.onDestroy();
    }

    protected void showTitleBar(boolean isVisible) {
        if (mTitleBarView != null) {
            mTitleBarView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Resets any non-default scale to 1.0 after a runtime change, matching attachBaseContext.
        if (newConfig.fontScale != 1) {//非默认值
            newConfig.fontScale = 1.0f;
            getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
        }
    }
}
