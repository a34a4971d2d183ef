/*
 * Base fragment that registers itself with its host activity as the selected fragment on each
 * start. It inflates its layout from a ContentView annotation. It turns resume, pause and
 * visible-hint changes into onVisible/onInvisible callbacks plus page start and end tracking. The
 * host must implement BackHandledInterface, checked in onCreate, and must be a BaseActivity for
 * the loading helpers to work. The visible hint is combined with the parent fragment's, so a
 * nested fragment counts as visible only while its parent does.
 */
package com.weltetor.epower.foundation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;

/**
 * 项目公共 Fragment 类
 */
public class BaseFragment extends Fragment {
    protected Logger mLogger;
    /**
     * Set in onCreate from the host and used in onStart, so it is non-null from onCreate on.
     */
    protected BackHandledInterface mBackHandledInterface;

    public BaseFragment() {
        mLogger = LoggerFactory.getLogger(getClass());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails at creation when the host lacks the interface, so onStart can call it without a
        // null check.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            mBackHandledInterface = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The annotation value is a layout id, inflated without attaching to the container;
        // without it the default view is used.
        if (getClass().isAnnotationPresent(ContentView.class)) {
            return inflater.inflate(getClass().getAnnotation(ContentView.class).value(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mBackHandledInterface.setSelectedFragment(this);
    }

    /**
     * 显示加载对话框
     */
    public void showLoading() {
        // A host that is not a BaseActivity, or a null activity after detach, throws here; the
        // exception is printed instead of crashing.
        try {
            ((BaseActivity) getActivity()).showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏加载对话框
     */
    public void hideLoading() {
        try {
            ((BaseActivity) getActivity()).hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to the fully qualified class name, so all instances of one class share the tag.
     */
    protected String getNetworkTag() {
        return getClass().getName();
    }

    /**
     * 点击 back 键事件
     *
     * @return false         fragment 不处理，继续向上传递
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Fragment 生命周期
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reports visibility only when the page is shown to the user, so resuming a hidden page
        // stays silent.
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(true, /* giveUpSuitableIfPauseNow = */false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(false, /* giveUpSuitableIfPauseNow = */false);
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        // Example: parent hint false and own hint true gives false.
        return null != getParentFragment() ? getParentFragment().getUserVisibleHint() && super.getUserVisibleHint() : super.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before resume nothing fires; onResume picks up the hint later with
        // giveUpSuitableIfPauseNow false.
        if (isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }

    /**
     * 统计页面进入
     *
     * @param callParent
     */
    public void trackPageStart(boolean callParent) {
        // callParent true forces the event even when trackPage() returns false.
        if (callParent || trackPage()) {
            com.didichuxing.omega.sdk.init.OmegaSDK.fireFragmentResumed(this);
        }
    }

    public void trackPageStart() {
        trackPageStart(false);
    }

    /**
     * 统计页面结束进入
     *
     * @param callParent
     */
    public void trackPageEnd(boolean callParent) {
        if (callParent || trackPage()) {
            com.didichuxing.omega.sdk.init.OmegaSDK.fireFragmentPaused(this);
        }
    }

    public void trackPageEnd() {
        trackPageEnd(false);
    }


    /**
     * Becomes true after the first visible event and stays true, so onFirstVisible() is asked only
     * once.
     */
    private boolean onFirstVisible;

    /**
     * 首次可见时若 onFirstVisible() 返回 true，则跳过 onVisible
     */
    @SuppressWarnings("WeakerAccess")
    private void onVisibilityChangedToUser(boolean isVisibleToUser, boolean giveUpSuitableIfPauseNow) {
        if (isVisibleToUser) {
            trackPageStart();
        } else {
            trackPageEnd();
        }
        if (isVisibleToUser) {
            // Trace: on the first visible event, if onFirstVisible() returns true, onVisible is
            // skipped; if it returns false, onVisible runs. Later visible events always call
            // onVisible.
            if (onFirstVisible || !onFirstVisible()) {
                onVisible(giveUpSuitableIfPauseNow);
            }
            onFirstVisible = true;
        } else {
            onInvisible();
        }
    }

    public void onVisible(boolean giveUpSuitableIfPauseNow) {
        mLogger.debug("=========>>> onVisible " + giveUpSuitableIfPauseNow);
    }

    protected boolean onFirstVisible() {
        return false;
    }

    @SuppressWarnings("WeakerAccess")
    protected void onInvisible() {
    }

    protected Object getPageName() {
        return this;
    }

    protected boolean trackPage() {
        return true;
    }
}
