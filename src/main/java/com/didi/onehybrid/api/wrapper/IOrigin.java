package com.didi.onehybrid.api.wrapper;

/**
 * Base of every wrapper: gives back the platform object behind it, or null when there is none.
 */
public interface IOrigin {
    Object getOriginEntity();
}
