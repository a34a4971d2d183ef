/*
 * Registers the app with the WeChat SDK on the IO scheduler.
 */
package com.weltetor.epower.task;

import com.didi.onekeyshare.wrapper.WechatPlatform;
import com.didioil.biz_core.utils.UIUtils;
import com.didioil.launcher.executor.Schedulers;
import com.didioil.launcher.task.LaunchTask;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatTask extends LaunchTask {
    @Override
    public Schedulers runOn() {
        return Schedulers.IO;
    }

    @Override
    protected void call() {
        final String APP_ID = "YOUR_WECHAT_APP_ID";
        // The same id becomes the share platform's key and is used both to create the API object
        // and to register it.
        WechatPlatform.APP_KEY = APP_ID;
        IWXAPI api = WXAPIFactory.createWXAPI(UIUtils.getApp(), APP_ID);
        api.registerApp(APP_ID);
    }
}
