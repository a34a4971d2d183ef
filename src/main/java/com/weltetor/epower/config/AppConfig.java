package com.weltetor.epower.config;

/**
 * 应用配置类
 * 用于存放固定的应用配置参数
 */
public class AppConfig {
    // 微信AppID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
