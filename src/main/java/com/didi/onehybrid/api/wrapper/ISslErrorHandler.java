/*
 * Resumes a load after an SSL error with proceed(), or stops it with cancel().
 */
package com.didi.onehybrid.api.wrapper;

public interface ISslErrorHandler extends IOrigin {
    void proceed();

    void cancel();
}
