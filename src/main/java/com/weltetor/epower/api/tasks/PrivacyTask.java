/*
 * Describes a GET request for the privacy documents to show for one scene. onSetupParams puts the
 * shared app, language, caller and login-ticket parameters plus the scene, and getApi supplies the
 * endpoint. The callback receives the response as a String, which PrivacyDataStore then parses
 * itself.
 */
package com.weltetor.epower.api.tasks;

import com.core.network.callback.ApiCallback;
import com.didichuxing.security.safecollector.WsgSecInfo;
import com.didioil.biz_core.network.IgnoreParseResult;
import com.didioil.biz_core.network.compatible.APIGetTask;
import com.didioil.biz_core.utils.UIUtils;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.utils.PrivacyUtils;

public class PrivacyTask extends APIGetTask<String> implements IgnoreParseResult {

    private String scene;

    public PrivacyTask(String scene, ApiCallback<String> callback) {
        super(callback);
        this.scene = scene;
    }

    @Override
    public void onSetupParams(Object... params) {
        // 基本参数
        put("appid", 120717);
        put("appVersion", WsgSecInfo.packageName(UIUtils.getApp()));
        put("lang", "zh-CN");
        put("caller", PrivacyUtils.CALLER);
        put("token", LoginController.getInstance().getTicket());

        // 私有参数
        PrivacyUtils.getLocalAgreedVersions();
        put("scene_str", scene);
    }

    @Override
    public String getApi() {
        return "https://api.privacy-host.example/gulfstream/confucius/api/privacy/app/popList";
    }
}
