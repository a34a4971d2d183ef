/*
 * An SSL failure for one URL and certificate; getPrimaryError() reports the most severe of its
 * error codes.
 */
package com.didi.onehybrid.api.wrapper;

import android.net.http.SslCertificate;

public interface ISslError extends IOrigin {
    SslCertificate getCertificate();

    String getUrl();

    boolean addError(int error);

    boolean hasError(int error);

    int getPrimaryError();
}
