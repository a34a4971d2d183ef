/*
 * Starts the wireless security SDK on the main scheduler. After its info collector is initialised,
 * the user mode is set from the privacy consent state, and the SDK is started with callbacks that
 * read login data.
 */
package com.weltetor.epower.task;

import com.didi.security.wireless.adapter.ISecurityInfo;
import com.didi.security.wireless.adapter.SecurityWrapper;
import com.didichuxing.security.safecollector.WsgSecInfo;
import com.didioil.biz_core.utils.UIUtils;
import com.didioil.launcher.executor.Schedulers;
import com.didioil.launcher.task.LaunchTask;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.utils.PrivacyUtils;

public class WSGTask extends LaunchTask {
    @Override
    public Schedulers runOn() {
        return Schedulers.MAIN;
    }

    @Override
    protected void call() {
        try {
            WsgSecInfo.init(UIUtils.getApp());
            // Consent is read once here, so COM or UNCOM reflects the state when the task runs.
            if(PrivacyUtils.isAuthorization()){
                SecurityWrapper.setUserMode(UIUtils.getApp(), SecurityWrapper.uMode.COM);
            }else{
                SecurityWrapper.setUserMode(UIUtils.getApp(), SecurityWrapper.uMode.UNCOM);
            }
            SecurityWrapper.doInit(UIUtils.getApp(), new ISecurityInfo() {
                // Each callback asks the login controller at call time, so the SDK sees the
                // current phone, uid and ticket.
                @Override
                public String getPhone() {
                    return LoginController.getInstance().getPhone();
                }

                @Override
                public String getUid() {
                    return LoginController.getInstance().getUid();
                }

                @Override
                public String getTicket() {
                    return LoginController.getInstance().getTicket();
                }

                @Override
                public void onInit(int ret) {

                }
            });
        } catch (Exception e) {

        }
    }
}
