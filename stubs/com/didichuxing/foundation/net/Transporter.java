package com.didichuxing.foundation.net;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Stand-in (stubs/, see README) for the DiDi network library: the sockets and TLS checks a
 * connection uses; a null means the default.
 */
public interface Transporter {

    SocketFactory getSocketFactory();

    SSLSocketFactory getSslSocketFactory();

    TrustManager getTrustManager();

    HostnameVerifier getHostnameVerifier();
}
