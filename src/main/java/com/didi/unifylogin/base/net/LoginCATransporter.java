/*
 * Hands the login networking layer a default plain socket factory plus, when LoginNetConstants
 * enables packet-capture prevention, the root-CA pinning SSL factory and trust manager.
 */
package com.didi.unifylogin.base.net;

import com.didichuxing.foundation.net.Transporter;

import didinet.RootCAPinningManager;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 证书相关
 */
public class LoginCATransporter implements Transporter {

    @Override
    public SocketFactory getSocketFactory() {
        return SocketFactory.getDefault();
    }

    @Override
    public SSLSocketFactory getSslSocketFactory() {
        // Null when prevention is off; getTrustManager follows the same rule.
        return isAllow() ? RootCAPinningManager.getInstance().getSslSocketFactory() : null;
    }

    @Override
    public TrustManager getTrustManager() {
        return isAllow() ? RootCAPinningManager.getInstance().getX509TrustManager() : null;
    }

    /**
     * 返回是否允许验证
     */
    private boolean isAllow() {
        // Read on every call, so a later flag change affects the next request.
        return LoginNetConstants.isEnablePacketCapturePrevention();
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return null;
    }
}
