package com.didi.sdk.util;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the DiDi foundation's singleton holder (stubs/, see README): one instance per
 * class, made once through its no-argument constructor, private ones included.
 */
public final class SingletonHolder {
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

    private SingletonHolder() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getInstance(Class<T> clazz) {
        Object instance = INSTANCES.get(clazz);
        if (instance == null) {
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            INSTANCES.put(clazz, instance);
        }
        return (T) instance;
    }
}
