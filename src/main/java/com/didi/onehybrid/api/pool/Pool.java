package com.didi.onehybrid.api.pool;

/**
 * A pool of reusable instances.
 */
public interface Pool<T> {
    /**
     * A pooled instance, or null when the pool is empty.
     */
    T acquire();

    /**
     * True when the pool kept the instance.
     */
    boolean release(T instance);

    /**
     * Drops up to size instances.
     */
    void destroy(int size);

    int size();
}
