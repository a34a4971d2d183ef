/*
 * Answers an HTTP auth challenge with proceed(username, password) or with cancel().
 */
package com.didi.onehybrid.api.wrapper;

public interface IHttpAuthHandler extends IOrigin {
    boolean useHttpAuthUsernamePassword();

    void cancel();

    void proceed(String username, String password);
}
