package com.didichuxing.foundation.spi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the DiDi foundation's service loader (stubs/, see README): the providers of a
 * service are those that the app's ServiceRegistry lists for it, made in its order.
 */
public final class ServiceLoader<S> implements Iterable<S> {

    private final Class<S> service;

    private ServiceLoader(Class<S> service) {
        this.service = service;
    }

    public static <S> ServiceLoader<S> load(Class<S> service) {
        return new ServiceLoader<>(service);
    }

    /** The first provider, or null when the registry lists none. */
    public S get() {
        Iterator<S> it = iterator();
        return it.hasNext() ? it.next() : null;
    }

    @Override
    public Iterator<S> iterator() {
        List<S> providers = new ArrayList<>();
        for (Class<? extends S> provider : ServiceRegistry.get(service)) {
            try {
                providers.add(ServiceRegistry.<S>newProvider(provider));
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + provider.getName(), e);
            }
        }
        return providers.iterator();
    }
}
