/*
 * Sets up the transport layer once from a CarrotParam. It initialises the OMEGA sender and the
 * push listener, builds a RabbitConfig from the param plus three shared static helpers, starts
 * Rabbit with that config and then starts DnsOffer. The stored param also acts as the initialised
 * flag and supplies the application context to other code through context().
 */
package com.didiglobal.carrot;

import android.content.Context;

import com.didiglobal.carrot.Interceptor.LoaderInterceptorImpl;
import com.didiglobal.carrot.dns.DnsInterceptor;
import com.didiglobal.carrot.dns.DnsOffer;
import com.didiglobal.carrot.omg.OmegaSenderImpl;
import com.didiglobal.carrot.trans.PushListener;
import com.didiglobal.carrot.trans.TransSenderImpl;
import com.didiglobal.carrot.util.Logger;
import com.didiglobal.carrot.util.VersionUtil;
import com.didiglobal.rabbit.Rabbit;
import com.didiglobal.rabbit.bridge.LoaderInterceptor;
import com.didiglobal.rabbit.bridge.OmegaSender;
import com.didiglobal.rabbit.bridge.RabbitConfig;
import com.didiglobal.rabbit.bridge.TransSender;

/**
 * 配置并启动 Rabbit 数据传输框架：
 * 1.初始化 OMEGA 上报渠道和推送
 * 2.按 {@link CarrotParam} 构建 {@link com.didiglobal.rabbit.bridge.RabbitConfig} 并初始化 Rabbit SDK
 * 3.启动 HTTPDNS
 */
public class Carrot {

    private static final String TAG = "Carrot";

    /**
     * Non-null from the moment init stores it, and checked by init to refuse a second call.
     */
    private static CarrotParam carrotParam;  // 配置参数

    private static final TransSender transSender = new TransSenderImpl(); // 数据传输工具
    private static final OmegaSender omegaSender = new OmegaSenderImpl(); // OMEGA 渠道的传输工具
    private static final LoaderInterceptor loaderInterceptor = new LoaderInterceptorImpl(); // HTTP IO 本地loader


    public static synchronized void init(CarrotParam carrotParam) {

        // A second call throws; synchronized keeps two concurrent first calls from both passing
        // this check.
        if (Carrot.carrotParam != null) {
            throw new RuntimeException("Carrot 不能重复初始化！");
        }

        Carrot.carrotParam = carrotParam;

        // One application context feeds the OMEGA sender, DnsOffer and the user agent. In the
        // builder below, DnsOffer.init runs before isSwitchOpen is read, so the interceptor
        // decision sees the initialised switch.
        Context context = carrotParam.getAppContext();

        // 初始化OMEGA上报渠道
        OmegaSenderImpl.init(context);

        //初始化推送
        PushListener.init();

        // rabbit config
        RabbitConfig rabbitConfig = new RabbitConfig.Builder()
                .transSender(transSender) // 信息传输器
                .dns(DnsOffer.init(context, carrotParam.getDnsInput())) // HTTPDNS取代系统DNS
                .dnsInterceptor(DnsOffer.isSwitchOpen() // HTTPDNS 开关打开时才添加拦截器
                        ? new DnsInterceptor() : null)
                .hookConfig(carrotParam.getHookConfig()) // 应用于 IO 框架的 Hook 协议
                .transHook(carrotParam.getTransHook()) // 管道 hook
                .omegaSender(omegaSender) // OMEGA 渠道上报实体
                .localLoader(loaderInterceptor) // 本地 loader 实现
                .cityIdGetter(carrotParam.cityIdGetter()) // 城市ID获取
                .httpLogConfig(carrotParam.getHttpLogConfig()) // http 日志配置
                .userAgent(VersionUtil.getUserAgent(context))
                .build();

        Logger.i(TAG, "rabbit.init:::");

        Rabbit.instance.init(rabbitConfig);

        // HTTPDNS starts only after Rabbit has been initialised with the DNS provider.
        DnsOffer.start();
    }

    public static Context context() {
        // Null until init has stored a param.
        return carrotParam == null ? null : carrotParam.getAppContext();
    }
}
