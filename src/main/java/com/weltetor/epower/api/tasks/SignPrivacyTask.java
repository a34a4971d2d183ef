/*
 * Builds a form POST that records a privacy signing with the same shared parameters as
 * PrivacyTask, plus an optional scene and the newest locally agreed document id.
 */
package com.weltetor.epower.api.tasks;

import com.core.network.callback.ApiCallback;
import com.didichuxing.security.safecollector.WsgSecInfo;
import com.didioil.biz_core.network.IgnoreParseResult;
import com.didioil.biz_core.network.compatible.APIPostFormTask;
import com.didioil.biz_core.utils.UIUtils;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.utils.PrivacyUtils;

import java.util.List;

public class SignPrivacyTask extends APIPostFormTask<String> implements IgnoreParseResult {


    public SignPrivacyTask(ApiCallback<String> callback) {
        super(callback);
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
        if (params != null && params.length > 0) {
            if (params[0] != null)
                put("scene", params[0]);
        }
        List<String> docIds = PrivacyUtils.getLocalAgreedVersions();
        int count = docIds.size();
        // True only for a non-empty list, and only the last id is sent: with three ids, the one at
        // index 2; with none, no doc_id is put.
        if (count - 1 >= 0) {
            put("doc_id", docIds.get(count - 1));
        }

    }

    @Override
    public String getApi() {
        return "https://api.privacy-host.example/gulfstream/confucius/api/privacy/app/sign";
    }

}
