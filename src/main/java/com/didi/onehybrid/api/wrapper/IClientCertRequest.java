/*
 * A server's request for a client certificate, answered once with proceed(), ignore() or cancel()
 * after checking key types, principals, host and port.
 */
package com.didi.onehybrid.api.wrapper;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public interface IClientCertRequest extends IOrigin {
    String[] getKeyTypes();

    Principal[] getPrincipals();

    String getHost();

    int getPort();

    void proceed(PrivateKey privateKey, X509Certificate[] chain);

    void ignore();

    void cancel();
}
