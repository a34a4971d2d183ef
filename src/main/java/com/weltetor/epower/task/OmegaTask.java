/*
 * Initialises the analytics SDK on the main scheduler, then wires up its logging and the callbacks
 * it uses to learn device, app and user identity.
 */
package com.weltetor.epower.task;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.util.SUUIDHelper;
import com.didi.sdk.util.SystemUtil;
import com.didichuxing.omega.sdk.common.OmegaCallback;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didioil.biz_core.utils.UIUtils;
import com.didioil.launcher.executor.Schedulers;
import com.didioil.launcher.task.LaunchTask;
import com.weltetor.epower.location.CFLocationManager;
import com.weltetor.epower.login.LoginController;

public class OmegaTask extends LaunchTask {
    @Override
    public Schedulers runOn() {
        return Schedulers.MAIN;
    }

    @Override
    protected void call() {
        OmegaSDK.init(UIUtils.getApp());
        // SDK log printing is off; messages that reach the listener are written to this logger at
        // info level whatever their level, with the throwable attached.
        OmegaSDK.setLogPrint(false);
        OmegaSDK.setPrintLogListener(new OmegaCallback.PrintLogListener() {
            private Logger log = LoggerFactory.getLogger(OmegaSDK.class);
            @Override
            public void printLog(int level, String message, Throwable t) {
                log.info(message, t);
            }
        });
        // SUUID, the fixed version string and the channel id are set in work handed to the SDK's
        // async init, not inline.
        OmegaSDK.setAsyncInit(() -> {
            OmegaSDK.setDidiSuuid(SUUIDHelper.getDiDiSUUID());
            OmegaSDK.setAppVersion("1.4.2");
            OmegaSDK.setChannel(SystemUtil.getChannelId());
        });
        // Each supplier calls getInstance when invoked, so the SDK reads the phone, uid and city
        // id current at that moment.
        OmegaSDK.setGetPhone( () -> LoginController.getInstance().getPhone());
        OmegaSDK.setGetUid(  () -> LoginController.getInstance().getUid());
        OmegaSDK.setGetCityId(() -> CFLocationManager.getInstance().getCityId());
    }
}
