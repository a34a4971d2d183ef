/*
 * Keeps a process-wide table from each service type to the provider classes registered for it, in
 * registration order, plus one factory per provider class. The static initializer fills both maps
 * when the class loads, using callables that call each provider's constructor directly. The public
 * register adds more providers later, and those are built by reflection. Callers list a service's
 * providers with get and create one with newProvider, which runs the stored factory. Every method
 * synchronizes on the class, so the two maps are always updated together.
 */
package com.didichuxing.foundation.spi;

import com.didi.sdk.apollo.ApolloIncubator;
import com.didi.sdk.component.protocol.IPushComponent;
import com.didi.sdk.component.protocol.IPushDispatcher;
import com.didi.sdk.component.protocol.IThirdPushExtendConfigService;
import com.didi.sdk.data.Incubator;
import com.didi.sdk.messagecenter.dispatcher.PushDispatcherImpl;
import com.didi.sdk.messagecenter.init.PushIncubator;
import com.didi.sdk.omega.OmegaIncubator;
import com.didi.sdk.push.HwPushComponent;
import com.didi.sdk.push.PushConnectionListener;
import com.didi.sdk.push.PushInitedListener;
import com.didi.sdk.push.log.LogEventListener;
import com.didi.sdk.push.mi.MiPushComponent;
import com.didi.sdk.push.oppo.OppoPushComponent;
import com.didi.sdk.push.ui.LogEventStateHandler;
import com.didi.sdk.push.vivo.VivoPushComponent;
import com.didi.security.wireless.adapter.AuthInterceptor;
import com.didi.security.wireless.adapter.AuthInterceptorRabbit;
import com.didi.security.wireless.adapter.SignInterceptor;
import com.didi.security.wireless.adapter.SignInterceptorRabbit;
import com.didi.unifylogin.api.ILoginActionApi;
import com.didi.unifylogin.api.ILoginConfigApi;
import com.didi.unifylogin.api.ILoginFacade;
import com.didi.unifylogin.api.ILoginFunctionApi;
import com.didi.unifylogin.api.ILoginStoreApi;
import com.didi.unifylogin.api.LoginActionApi;
import com.didi.unifylogin.api.LoginConfigApi;
import com.didi.unifylogin.api.LoginFacadeApi;
import com.didi.unifylogin.api.LoginFunctionApi;
import com.didi.unifylogin.api.LoginStoreApi;
import com.didi.unifylogin.base.net.LoginNetInterceptor;
import com.didi.zxing.barcodescanner.DecodeConfig;
import com.didichuxing.foundation.net.rpc.http.HttpClientConverter;
import com.didichuxing.foundation.net.rpc.http.HttpRpcClientFactory;
import com.didichuxing.foundation.net.rpc.http.InterceptorConverter;
import com.didichuxing.foundation.rpc.RpcClientFactory;
import com.didichuxing.foundation.rpc.RpcInterceptor;
import com.didichuxing.foundation.util.Converter;
import com.didichuxing.pkg.download.config.PkgDownloadProvider;
import com.didichuxing.security.challenge.DiChallengeInterceptor;
import com.didichuxing.security.challenge.DiChallengeInterceptorRabbit;
import com.weltetor.epower.hybrid.CFWebClientDelegate;
import com.weltetor.epower.hybrid.PkgDownloadImpl;
import com.weltetor.epower.push.ThirdPushConfigService;
import com.weltetor.epower.scan.DecodeConfigImpl;
import com.garmetro.garvilix.hybrid.framework.IWebClientDelegate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;

/**
 * 服务注册表
 */
public abstract class ServiceRegistry {

    /**
     * Keys are service types and values are provider sets. LinkedHashMap and LinkedHashSet keep
     * registration order, so get returns providers in the order they were registered, and a
     * provider added twice under the same service appears once.
     */
    private static final Map<Class<?>, Set<Class<?>>> sServices = new LinkedHashMap<>();

    /**
     * Keyed by provider class, not by service, so a provider registered under two services shares
     * one factory, and the later registration replaces the earlier one.
     */
    private static final Map<Class<?>, Callable<?>> sInstantiators = new LinkedHashMap<>();

    /**
     * Together with the abstract modifier, this stops any instance from being created; all state
     * and behaviour are static.
     */
    private ServiceRegistry() {
    }

    /**
     * Used directly by the static initializer, so it skips the null checks of the public overload.
     * Re-registering a provider leaves the set unchanged but replaces its factory.
     */
    private static synchronized <S, P extends S> void register(
            Class<S> service, Class<P> provider, Callable<P> instantiator) {
        Set<Class<?>> providers = sServices.get(service);
        if (providers == null) {
            providers = new LinkedHashSet<>();
        }
        providers.add(provider);
        // The put is needed when the set has just been created. Putting an existing key back does
        // not move it, because LinkedHashMap keeps the first insertion order.
        sServices.put(service, providers);
        sInstantiators.put(provider, instantiator);
    }

    /**
     * Rejects null arguments before anything is stored, so neither map gets a null key from this
     * path.
     */
    public static synchronized <S, P extends S> void register(Class<S> service, Class<P> provider) {
        if (service == null) {
            throw new IllegalArgumentException("service class is null");
        }
        if (provider == null) {
            throw new IllegalArgumentException("provider class is null");
        }
        // The factory calls provider.newInstance() reflectively, so the provider needs an
        // accessible no-argument constructor. If it lacks one, the failure shows up only when
        // newProvider runs, not at registration.
        register(service, provider, new Callable<P>() {

            @Override
            public P call() throws Exception {
                return provider.newInstance();
            }
        });
    }

    /**
     * An unknown service gives an empty set, not null. The lock covers only the lookup; the
     * returned set is a read-only view of the live set, so it reflects providers registered for
     * the same service later.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <S> Set<Class<? extends S>> get(Class<S> service) {
        Set<Class<?>> providers = sServices.get(service);
        if (providers == null) {
            return Collections.emptySet();
        } else {
            // The cast goes through Object because Set<Class<?>> cannot be cast straight to
            // Set<Class<? extends S>>. It holds because register only accepts providers bounded by
            // P extends S.
            return Collections.unmodifiableSet((Set<Class<? extends S>>) (Object) providers);
        }
    }

    /**
     * Package-private. If c was never registered, the map lookup returns null and the call throws
     * NullPointerException. Any exception from the factory or the constructor propagates to the
     * caller. The constructor runs while the class lock is held, so every other registry call
     * waits until it finishes.
     */
    @SuppressWarnings("unchecked")
    static synchronized <S> S newProvider(Class<? extends S> c) throws Exception {
        return (S) sInstantiators.get(c).call();
    }

    static {
        // Runs once, at class load, before any caller can reach get. For example,
        // get(IPushComponent.class) yields HwPushComponent, MiPushComponent, VivoPushComponent and
        // OppoPushComponent, in that order.
        register(IPushComponent.class, HwPushComponent.class, new Callable<HwPushComponent>() {
            @Override
            public HwPushComponent call() throws Exception {
                return new HwPushComponent();
            }
        });
        register(IPushComponent.class, MiPushComponent.class, new Callable<MiPushComponent>() {
            @Override
            public MiPushComponent call() throws Exception {
                return new MiPushComponent();
            }
        });
        register(IPushComponent.class, VivoPushComponent.class, new Callable<VivoPushComponent>() {
            @Override
            public VivoPushComponent call() throws Exception {
                return new VivoPushComponent();
            }
        });
        register(IPushComponent.class, OppoPushComponent.class, new Callable<OppoPushComponent>() {
            @Override public OppoPushComponent call() throws Exception {
                return new OppoPushComponent();
            }
        });
        register(IPushDispatcher.class, PushDispatcherImpl.class, new Callable<PushDispatcherImpl>() {
            @Override public PushDispatcherImpl call() throws Exception{
                return new PushDispatcherImpl();
            }
        });
        register(IThirdPushExtendConfigService.class, ThirdPushConfigService.class, new Callable<ThirdPushConfigService>() {
            @Override public ThirdPushConfigService call() throws Exception {
                return new ThirdPushConfigService();
            }
        });
        // Three Incubator providers follow, so get(Incubator.class) returns PushIncubator,
        // OmegaIncubator and ApolloIncubator, in that order.
        register(Incubator.class, PushIncubator.class, new Callable<PushIncubator>() {
            @Override
            public PushIncubator call() throws Exception {
                return new PushIncubator();
            }
        });
        register(Incubator.class, OmegaIncubator.class, new Callable<OmegaIncubator>() {
            @Override
            public OmegaIncubator call() throws Exception {
                return new OmegaIncubator();
            }
        });
        register(Incubator.class, ApolloIncubator.class, new Callable<ApolloIncubator>() {
            @Override
            public ApolloIncubator call() throws Exception {
                return new ApolloIncubator();
            }
        });
        //推送通道连接监听器
        register(PushConnectionListener.class, PushInitedListener.class, new Callable<PushInitedListener>() {
            @Override
            public PushInitedListener call() throws Exception {
                return new PushInitedListener();
            }
        });

        register(LogEventListener.class, LogEventStateHandler.class, new Callable<LogEventStateHandler>() {
            @Override
            public LogEventStateHandler call() throws Exception {
                return new LogEventStateHandler();
            }
        });

        // Each login interface gets exactly one provider, so get returns a one-element set for
        // each of these five services.
        register(ILoginActionApi.class, LoginActionApi.class, new Callable<LoginActionApi>() {
            @Override
            public LoginActionApi call() throws Exception {
                return new LoginActionApi();
            }
        });
        register(ILoginConfigApi.class, LoginConfigApi.class, new Callable<LoginConfigApi>() {
            @Override
            public LoginConfigApi call() throws Exception {
                return new LoginConfigApi();
            }
        });
        register(ILoginFacade.class, LoginFacadeApi.class, new Callable<LoginFacadeApi>() {
            @Override
            public LoginFacadeApi call() throws Exception {
                return new LoginFacadeApi();
            }
        });
        register(ILoginFunctionApi.class, LoginFunctionApi.class, new Callable<LoginFunctionApi>() {
            @Override
            public LoginFunctionApi call() throws Exception {
                return new LoginFunctionApi();
            }
        });
        register(ILoginStoreApi.class, LoginStoreApi.class, new Callable<LoginStoreApi>() {
            @Override
            public LoginStoreApi call() throws Exception {
                return new LoginStoreApi();
            }
        });

        // DecodeConfig has a single provider, DecodeConfigImpl.
        register(DecodeConfig.class, DecodeConfigImpl.class, new Callable<DecodeConfigImpl>() {
            @Override
            public DecodeConfigImpl call() throws Exception {
                return new DecodeConfigImpl();
            }
        });

        /**
         * rpc组件注册
         */
        register(RpcClientFactory.class, HttpRpcClientFactory.class, new Callable<HttpRpcClientFactory>() {
            @Override
            public HttpRpcClientFactory call() throws Exception {
                return new HttpRpcClientFactory();
            }
        });

        /**
         * 兼容rpc和okhttp3的拦截器
         */
        register(RpcInterceptor.class, AuthInterceptor.class, new Callable<AuthInterceptor>() {
            @Override
            public AuthInterceptor call() throws Exception {
                return new AuthInterceptor();
            }
        });

        // Second of four RpcInterceptor providers. get(RpcInterceptor.class) returns
        // AuthInterceptor, LoginNetInterceptor, DiChallengeInterceptor and SignInterceptor, in
        // that order.
        register(RpcInterceptor.class, LoginNetInterceptor.class, new Callable<LoginNetInterceptor>() {
            @Override
            public LoginNetInterceptor call() throws Exception {
                return new LoginNetInterceptor();
            }
        });

        register(RpcInterceptor.class, DiChallengeInterceptor.class, new Callable<DiChallengeInterceptor>() {
            @Override
            public DiChallengeInterceptor call() throws Exception {
                return new DiChallengeInterceptor();
            }
        });

        register(RpcInterceptor.class, SignInterceptor.class, new Callable<SignInterceptor>() {
            @Override
            public SignInterceptor call() throws Exception {
                return new SignInterceptor();
            }
        });

        /**
         * 两种converter
         */
        register(Converter.class, HttpClientConverter.class, new Callable<HttpClientConverter>() {
            @Override
            public HttpClientConverter call() throws Exception {
                return new HttpClientConverter();
            }
        });

        // Second Converter provider, so get(Converter.class) returns HttpClientConverter and then
        // InterceptorConverter.
        register(Converter.class, InterceptorConverter.class, new Callable<InterceptorConverter>() {
            @Override
            public InterceptorConverter call() throws Exception {
                return new InterceptorConverter();
            }
        });

        // pkgDownloader
        register(PkgDownloadProvider.class, PkgDownloadImpl.class, new Callable<PkgDownloadImpl>() {
            @Override
            public PkgDownloadImpl call() throws Exception {
                return new PkgDownloadImpl();
            }
        });

        // webClient
        register(IWebClientDelegate.class, CFWebClientDelegate.class, new Callable<CFWebClientDelegate>() {
            @Override
            public CFWebClientDelegate call() throws Exception {
                return new CFWebClientDelegate();
            }
        });

        //rabbit拦截器
        register(Interceptor.class, AuthInterceptorRabbit.class, new Callable<AuthInterceptorRabbit>() {
            @Override
            public AuthInterceptorRabbit call() throws Exception {
                return new AuthInterceptorRabbit();
            }
        });
        // These okhttp3 Interceptor registrations form a set separate from the RpcInterceptor one
        // above. get(Interceptor.class) returns AuthInterceptorRabbit, SignInterceptorRabbit and
        // DiChallengeInterceptorRabbit, in that order. It has no login interceptor, and Sign comes
        // before DiChallenge, unlike in the RpcInterceptor set.
        register(Interceptor.class, SignInterceptorRabbit.class, new Callable<SignInterceptorRabbit>() {
            @Override
            public SignInterceptorRabbit call() throws Exception {
                return new SignInterceptorRabbit();
            }
        });
        register(Interceptor.class, DiChallengeInterceptorRabbit.class, new Callable<DiChallengeInterceptorRabbit>() {
            @Override
            public DiChallengeInterceptorRabbit call() throws Exception {
                return new DiChallengeInterceptorRabbit();
            }
        });
    }
}
