/*
 * A process-wide singleton that rebuilds OkHttpClient instances so that every request passes
 * through the library's own interceptor stages. init builds the base client from a fresh
 * OkHttpClient. Unless the hook config says never, init also routes java.net.URL connections
 * through DidiUrlFactory. parseClient adapts a caller's client and makes it share the base
 * client's dispatcher and connection pool, so init must run first. Every public method
 * synchronizes on the singleton, which guards the shared config and client fields.
 */
package com.didiglobal.rabbit;

import com.didiglobal.rabbit.bridge.RabbitConfig;
import com.didiglobal.rabbit.huc.DidiUrlFactory;
import com.didiglobal.rabbit.interceptor.DivideInterceptor;
import com.didiglobal.rabbit.interceptor.FirstInterceptor;
import com.didiglobal.rabbit.interceptor.HeaderInterceptor;
import com.didiglobal.rabbit.interceptor.HttpLoggingInterceptor;
import com.didiglobal.rabbit.interceptor.LastNetInterceptorShort;
import com.didiglobal.rabbit.interceptor.WrapInterceptor;
import com.didiglobal.rabbit.stat.RabbitEventListener;
import com.didiglobal.rabbit.util.ClassUtil;
import com.didiglobal.rabbit.util.ObjectUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class Rabbit {

    /**
     * The only instance, since the constructor is private; all state lives in its fields.
     */
    public static final Rabbit instance = new Rabbit();
    private RabbitConfig rabbitConfig;
    private OkHttpClient okClient;
    private Rabbit() {

    }

    /**
     * Works only once: a second call throws, and a null config fails at requireNonNull.
     * URL.setURLStreamHandlerFactory may be set only once per JVM, so another factory installed
     * earlier makes this throw.
     */
    public synchronized Rabbit init(RabbitConfig config) {
        Objects.requireNonNull(config);
        if (rabbitConfig != null) throw new RuntimeException("Rabbit 不能重复初始化！");
        rabbitConfig = config;
        // Passing true keeps the new client's own dispatcher and pool, because okClient is still
        // null here and the false path would dereference it.
        okClient = adjustClient(new OkHttpClient(), config, true);
        if (!config.getHookConfig().neverUse()) {
            URL.setURLStreamHandlerFactory(new DidiUrlFactory());
        }
        return this;
    }

    /**
     * Fails with the not-initialized message if init has not set rabbitConfig.
     */
    public synchronized OkHttpClient getClient() {
        ObjectUtil.requireNonNull(rabbitConfig, "Rabbit还未初始化！");
        return okClient;
    }

    public synchronized OkHttpClient parseClient(OkHttpClient client) {

        return parseClient(client, false);
    }

    /**
     * isInit is ignored; false is always passed, so the result reuses okClient's dispatcher and
     * connection pool.
     */
    public synchronized OkHttpClient parseClient(OkHttpClient client, boolean isInit) {
        Objects.requireNonNull(client);
        ObjectUtil.requireNonNull(rabbitConfig, "Rabbit还未初始化！");
        return adjustClient(client, rabbitConfig, false);
    }

    /**
     * Returns RabbitConfig.NONE before init, so callers never receive null.
     */
    public synchronized RabbitConfig getConfig() {
        return rabbitConfig == null ? RabbitConfig.NONE : rabbitConfig;
    }

    private OkHttpClient adjustClient(OkHttpClient client, RabbitConfig config,
                                      boolean isHucClient) {
        // A client that already holds a FirstInterceptor or WrapInterceptor was converted before,
        // and converting it again would stack a second set of stages.
        for (Interceptor interceptor : client.interceptors()) {
            if (interceptor instanceof FirstInterceptor || interceptor instanceof WrapInterceptor) {
                throw new IllegalArgumentException("不能二次转换client！");
            }
        }
        List<Interceptor> loaderClient = config.getLoaderInterceptor().interceptors();
        List<Interceptor> loaderNetClient = config.getLoaderInterceptor().networkInterceptors();
        // Loader lists may be null; they become empty so the addAll calls below do not fail.
        if (loaderClient == null) loaderClient = new ArrayList<>();
        if (loaderNetClient == null) loaderNetClient = new ArrayList<>();
        // Application order is FirstInterceptor, loader interceptors, the client's own,
        // DivideInterceptor, then the optional DNS interceptor.
        List<Interceptor> interceptorList = new ArrayList<>();
        interceptorList.add(new FirstInterceptor());
        interceptorList.addAll(loaderClient);
        interceptorList.addAll(client.interceptors());

        interceptorList.add(new DivideInterceptor(client, loaderNetClient));

        if (config.getDnsInterceptor() != null) {
            interceptorList.add(config.getDnsInterceptor());
        }
        // Network order is the client's own, the loader's, then Header, LastNetInterceptorShort
        // and HttpLogging, with logging last.
        List<Interceptor> newNetworkInterceptors = new ArrayList<>(client.networkInterceptors());
        newNetworkInterceptors.addAll(loaderNetClient);

        newNetworkInterceptors.add(new HeaderInterceptor());

        newNetworkInterceptors.add(new LastNetInterceptorShort());

        newNetworkInterceptors.add(new HttpLoggingInterceptor());

        // Wraps the client's existing listener factory so its events are still delivered.
        RabbitEventListener.Factory originFactory = new RabbitEventListener.Factory(client.eventListenerFactory());

        OkHttpClient.Builder newBuilder = client.newBuilder();
        // Only Dns.SYSTEM is replaced by the configured Dns; a custom resolver on the client is
        // kept.
        OkHttpClient result = newBuilder.dns(client.dns() == Dns.SYSTEM ? config.getDns() : client.dns())
                .dispatcher(isHucClient ? client.dispatcher() : okClient.dispatcher())
                .connectionPool((isHucClient ? client : okClient).connectionPool())
                .eventListenerFactory(originFactory).build();
        // swap the built client's interceptor lists for the wrapped chains via reflection
        ClassUtil.updateFiled("interceptors", result, Collections.unmodifiableList(
                WrapInterceptor.parse(interceptorList)));
        ClassUtil.updateFiled("networkInterceptors", result, Collections.unmodifiableList(
                WrapInterceptor.parse(newNetworkInterceptors)));
        // okClient is null only during init, so the 256 total and 32 per-host limits are set once
        // on the base dispatcher, which parsed clients then share.
        if (okClient == null) {
            result.dispatcher().setMaxRequests(256);
            result.dispatcher().setMaxRequestsPerHost(32);
        }
        return result;
    }


}
