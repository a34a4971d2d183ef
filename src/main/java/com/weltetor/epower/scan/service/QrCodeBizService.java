package com.weltetor.epower.scan.service;

import android.app.Activity;

/**
 * Implemented per business module to take over scanned QR links that match that module's supported
 * URIs.
 */
public interface QrCodeBizService {

    /**
     * 获取该服务能处理的二维码链接列表
     *
     * @return String[] 二维码链接列表
     */
    String[] getSupportUriList();

    /**
     * 获取该服务的id
     *
     * @return String 服务标识
     */
    default String getBizId() {
        // Null by default, so a service has no id unless it overrides this.
        return null;
    }

    /**
     * 判断该业务方模块是否需要登录
     *
     * @return boolean 是否需要登录
     */
    default boolean isNeedLogin() {
        // Defaults to requiring login; override and return false for modules that may handle codes
        // anonymously.
        return true;
    }

    /**
     * 处理二维码
     *
     * @param activity 当前页面
     * @param result   二维码链接
     */
    void handle(Activity activity, String result);
}
