/*
 * A launch task on the IO scheduler that notifies PushHelper of a login only if the user is
 * already logged in when the task runs.
 */
package com.weltetor.epower.task

import com.didioil.launcher.executor.Schedulers
import com.didioil.launcher.task.LaunchTask
import com.weltetor.epower.login.LoginController
import com.weltetor.epower.push.PushHelper

class PushTask : LaunchTask() {

    override fun runOn(): Schedulers {
        return Schedulers.IO
    }

    override fun call() {
        // 登陆成功
        if (LoginController.getInstance().isLoginNow) {
            PushHelper.notifyLoginSuccess()
        }
    }
}
