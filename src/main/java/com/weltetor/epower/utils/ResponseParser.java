/*
 * Turns a JSON string into a PrivacyResponseBean. Any parse exception is replaced by a bean with
 * errno 999 and errmsg 解析失败, so callers check errno instead of catching.
 */
package com.weltetor.epower.utils;

import com.core.network.utils.JsonUtils;
import com.weltetor.epower.api.modal.PrivacyResponseBean;

public class ResponseParser {

    public static PrivacyResponseBean parseStringToObject(String data) {
        PrivacyResponseBean response;
        try {
            response = JsonUtils.parseObject(data, PrivacyResponseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            response = new PrivacyResponseBean();
            response.setErrno(999);
            response.setErrmsg("解析失败");
        }
        return response;
    }
}
