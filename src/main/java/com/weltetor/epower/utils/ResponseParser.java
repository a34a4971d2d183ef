package com.weltetor.epower.utils;

import com.core.network.utils.JsonUtils;
import com.weltetor.epower.api.modal.PrivacyResponseBean;

public class ResponseParser {

    /**
     * Parse exceptions are not thrown to callers. Instead they yield a bean with errno 999 and
     * errmsg "解析失败".
     */
    public static PrivacyResponseBean parseStringToObject(String data) {
        PrivacyResponseBean D_Response;
        try {
            D_Response = JsonUtils.parseObject(data, PrivacyResponseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            D_Response = new PrivacyResponseBean();
            D_Response.setErrno(999);
            D_Response.setErrmsg("解析失败");
        }
        return D_Response;
    }
}
