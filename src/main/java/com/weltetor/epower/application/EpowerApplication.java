/*
 * On process start, initializes the base application, UIUtils and ARouter, calls Entrance's debug
 * monitor hook, and starts push only when PrivacyUtils reports authorization.
 */
package com.weltetor.epower.application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.didioil.biz_core.utils.UIUtils;
import com.weltetor.epower.foundation.BaseApplication;
import com.weltetor.epower.nav.Entrance;
import com.weltetor.epower.push.PushHelper;
import com.weltetor.epower.utils.PrivacyUtils;

public class EpowerApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        UIUtils.init(this);

        ARouter.init(this);
        Entrance.openMonitorNavIfDebug(this);
        if (PrivacyUtils.isAuthorization()) {
            PushHelper.init();
        }

    }

}
