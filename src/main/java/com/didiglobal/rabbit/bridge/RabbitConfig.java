/*
 * Holds the pluggable collaborators that Rabbit reads when it builds clients. The Builder fills
 * each field with a NONE or default value, except dnsInterceptor. Setters write straight into the
 * single instance that build returns.
 */
package com.didiglobal.rabbit.bridge;

import okhttp3.Dns;
import okhttp3.Interceptor;

public class RabbitConfig {

    /**
     * Static and shared by every config; each new Builder resets it to "", including the one that
     * creates NONE.
     */
    public static String userAgent = "";
    private TransHook transHook;
    private TransSender transSender;
    private OmegaSender omegaSender;
    private LoaderInterceptor loaderInterceptor;
    private Dns dns;
    /**
     * The only field without a default: it stays null unless set, and then Rabbit adds no DNS
     * interceptor.
     */
    private Interceptor dnsInterceptor;
    private HookConfig hookConfig;
    private CityIdGetter cityIdGetter;
    private HttpLogConfig httpLogConfig;

    private RabbitConfig() {

    }

    ;

    public TransHook transHook() {
        return transHook;
    }

    public TransSender transSender() {
        return transSender;
    }

    public LoaderInterceptor getLoaderInterceptor() {
        return loaderInterceptor;
    }

    public Dns getDns() {
        return dns;
    }

    public OmegaSender omegaSender() {
        return omegaSender;
    }

    public CityIdGetter cityIdGetter() {
        return cityIdGetter;
    }

    /**
     * The empty config that Rabbit.getConfig returns before init.
     */
    public static final RabbitConfig NONE = new RabbitConfig.Builder().build();

    public Interceptor getDnsInterceptor() {
        return dnsInterceptor;
    }

    public HookConfig getHookConfig() {
        return hookConfig;
    }

    public HttpLogConfig getHttpLogConfig() {
        return httpLogConfig;
    }

    public static class Builder {
        public Builder() {
            instance = new RabbitConfig();
            instance.transHook = TransHook.NONE;
            instance.transSender = TransSender.NONE;
            instance.loaderInterceptor = LoaderInterceptor.NONE;
            instance.dns = Dns.SYSTEM;
            instance.hookConfig = HookConfig.NONE;
            instance.omegaSender = OmegaSender.NONE;
            instance.cityIdGetter = CityIdGetter.NONE;
            // Constructing any Builder clears a user agent set earlier, even one set for another
            // config.
            userAgent = "";
            instance.httpLogConfig = HttpLogConfig.DEFAULT;
        }

        RabbitConfig instance;

        /**
         * Setters store their arguments without null checks, but Rabbit calls methods on
         * loaderInterceptor and hookConfig, so those must not be null.
         */
        public Builder transHook(TransHook callback) {
            instance.transHook = callback;
            return this;
        }

        public Builder transSender(TransSender sender) {
            instance.transSender = sender;
            return this;
        }

        public Builder localLoader(LoaderInterceptor loader) {
            instance.loaderInterceptor = loader;
            return this;
        }

        public Builder dns(Dns dns) {
            instance.dns = dns;
            return this;
        }

        public Builder dnsInterceptor(Interceptor interceptor) {
            instance.dnsInterceptor = interceptor;
            return this;
        }

        public Builder hookConfig(HookConfig config) {
            instance.hookConfig = config;
            return this;
        }

        public Builder omegaSender(OmegaSender sender) {
            instance.omegaSender = sender;
            return this;
        }

        public Builder cityIdGetter(CityIdGetter getter) {
            instance.cityIdGetter = getter;
            return this;
        }

        public Builder userAgent(String userAgent) {
            RabbitConfig.userAgent = userAgent;
            return this;
        }

        public Builder httpLogConfig(HttpLogConfig logConfig) {
            instance.httpLogConfig = logConfig;
            return this;
        }

        /**
         * Returns the same object, not a copy, so later setter calls on this Builder still change
         * the returned config.
         */
        public RabbitConfig build() {
            return instance;
        }

    }
}
