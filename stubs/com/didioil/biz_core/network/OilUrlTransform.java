package com.didioil.biz_core.network;

import com.core.network.IUrlTransform;

/**
 * Stand-in (stubs/, see README) for the business-core network: the oil tasks name whole URLs, so
 * the URL is the API as given, trimmed. Hosts are mapped later, in StubHosts.
 */
public class OilUrlTransform implements IUrlTransform {

    @Override
    public String transform(String api) {
        return api == null ? null : api.trim();
    }
}
