/*
 * Creates RpcService proxies and caches them by base URL and then by interface class, so repeated
 * getService calls return the same instance. The one-argument overload passes a null URL, and an
 * empty URL resolves to the current ApiUrlFactory.getApiDomain. On a cache miss, getServiceIn
 * builds the service from one shared RpcServiceFactory, which it creates lazily on first use with
 * the application context. The factory and both cache levels are static and shared by every
 * caller.
 */
package com.weltetor.epower.net;

import android.text.TextUtils;

import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.RpcServiceFactory;
import com.weltetor.epower.foundation.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class HttpServiceFactory {
    private static RpcServiceFactory rpcServiceFactory;


    /**
     * The outer key is the resolved base URL. The inner map goes from a fully qualified class name
     * to its service instance.
     */
    private static Map<String, Map<String, Object>> mHostApiServices = new HashMap<>(1);

    public static <T extends RpcService> T getService(Class<T> clazz) {
        return getService(clazz, null);
    }

    public static <T extends RpcService> T getService(Class<T> clazz, String baseUrl) {
        if (clazz == null) {
            return null;
        }

        String clazzName = clazz.getName();
        String baseUrlKey = baseUrl;
        // A null or empty URL is keyed by the current API domain. After a server-mode switch, the
        // key changes and a fresh service is built for the new host.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrlKey = ApiUrlFactory.getApiDomain();
        }

        Map<String, Object> apiServices = mHostApiServices.get(baseUrlKey);
        if (apiServices == null) {
            apiServices = new HashMap<>(1);
            mHostApiServices.put(baseUrlKey, apiServices);
        }

        // containsKey is used rather than a null check, so any stored entry is returned as it is
        // and is never rebuilt.
        if (apiServices.containsKey(clazzName)) {
            return (T) apiServices.get(clazzName);
        }

        T apiService = getServiceIn(clazz, baseUrlKey);
        apiServices.put(clazzName, apiService);
        return apiService;
    }

    /**
     * Creates the RpcServiceFactory on the first call, and every later service reuses that
     * factory.
     */
    private static <T extends RpcService> T getServiceIn(Class<T> clazz, String baseUrl) {
        if (rpcServiceFactory == null) {
            rpcServiceFactory = new RpcServiceFactory(BaseApplication.getAppContext());
        }
        return rpcServiceFactory.newRpcService(clazz, baseUrl);
    }
}
