/*
 * Initialises the security utility with the application context on the main scheduler, then writes
 * a debug line tagged with the launcher marker and this class's simple name.
 */
package com.weltetor.epower.task;

import com.didi.sdk.security.SecurityUtil;
import com.didioil.biz_core.utils.L;
import com.didioil.biz_core.utils.UIUtils;
import com.didioil.launcher.executor.Schedulers;
import com.didioil.launcher.task.LaunchTask;

public class SecurityUtilTask extends LaunchTask {
    @Override
    public Schedulers runOn() {
        return Schedulers.MAIN;
    }

    @Override
    protected void call() {
        SecurityUtil.init(UIUtils.getApp());
        L.d("==launcher====", this.getClass().getSimpleName());
    }
}
