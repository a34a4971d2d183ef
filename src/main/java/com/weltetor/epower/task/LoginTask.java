/*
 * Initialises the login controller singleton with the application context on the main scheduler,
 * as one launch step.
 */
package com.weltetor.epower.task;

import com.didioil.biz_core.utils.UIUtils;
import com.didioil.launcher.executor.Schedulers;
import com.didioil.launcher.task.LaunchTask;
import com.weltetor.epower.login.LoginController;

public class LoginTask extends LaunchTask {
    @Override
    public Schedulers runOn() {
        return Schedulers.MAIN;
    }

    @Override
    protected void call() {
        LoginController.getInstance().init(UIUtils.getApp());
    }
}
