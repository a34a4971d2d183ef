/*
 * Runs on the IO scheduler and hands the application context first to the media play helper, then
 * to a newly obtained ClassInstanceManager through init.
 */
package com.weltetor.epower.task;

import com.common.openapi.ClassInstanceManager;
import com.didioil.biz_core.utils.UIUtils;
import com.didioil.launcher.executor.Schedulers;
import com.didioil.launcher.task.LaunchTask;
import com.lechange.demo.tools.MediaPlayHelper;

public class LCSDK extends LaunchTask{
    @Override
    public Schedulers runOn() {
        return Schedulers.IO;
    }

    @Override
    protected void call(){
        MediaPlayHelper.initContext(UIUtils.getApp());
        ClassInstanceManager.newInstance().init(UIUtils.getApp());
    }
}
