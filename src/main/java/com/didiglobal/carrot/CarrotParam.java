/*
 * Configuration that a host app subclasses and passes to Carrot.init. The app context, the DNS
 * input and the transport hook must be supplied, while the hook config, city ID getter and HTTP
 * log config fall back to their NONE or DEFAULT constants unless overridden.
 */
package com.didiglobal.carrot;

import android.content.Context;

import com.didiglobal.carrot.dns.DnsInput;
import com.didiglobal.rabbit.bridge.CityIdGetter;
import com.didiglobal.rabbit.bridge.HookConfig;
import com.didiglobal.rabbit.bridge.HttpLogConfig;
import com.didiglobal.rabbit.bridge.TransHook;

/**
 * 统一数据传输层配置参数
 */
public abstract class CarrotParam {

    public abstract Context getAppContext();

    /**
     * @return DNS配置信息
     */
    public abstract DnsInput getDnsInput();


    /**
     * @return 应用于 IO 框架的 Hook 配置
     */
    public HookConfig getHookConfig() {
        return HookConfig.NONE;
    }


    /**
     * @return 网络信息传输的拦截器
     */
    public abstract TransHook getTransHook();


    /**
     * @return 城市ID获取器
     */
    public CityIdGetter cityIdGetter() {
        return CityIdGetter.NONE;
    }


    /**
     * @return http 日志配置信息
     */
    public HttpLogConfig getHttpLogConfig() {
        return HttpLogConfig.DEFAULT;
    }
}
