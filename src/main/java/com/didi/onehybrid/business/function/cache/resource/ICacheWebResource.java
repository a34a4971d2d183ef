package com.didi.onehybrid.business.function.cache.resource;

import com.didi.onehybrid.api.wrapper.IWebResourceResponse;

/**
 * A response the interceptor chain produced, with the bytes behind it (when held in memory) and
 * where it came from: 1 offline, 2 disk, 3 http, 5 memory.
 */
public interface ICacheWebResource extends IWebResourceResponse {

    void setResourceFrom(int resourceFrom);

    int getResourceFrom();

    byte[] getOriginBytes();
}
