/*
 * Launch step that initializes the login controller singleton with the application context,
 * scheduled on the main thread like the engine setup step.
 */
package com.weltetor.epower.task

import com.didioil.biz_core.utils.UIUtils
import com.didioil.launcher.executor.Schedulers
import com.didioil.launcher.task.LaunchTask
import com.weltetor.epower.login.LoginController

class LoginTask : LaunchTask() {

    override fun runOn(): Schedulers {
        return Schedulers.MAIN;
    }

    override fun call() {
        LoginController.getInstance().init(UIUtils.getApp())
    }


}
