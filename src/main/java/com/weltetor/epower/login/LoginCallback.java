/*
 * Receives the outcome of one login attempt: success, or failure.
 */
package com.weltetor.epower.login;

public interface LoginCallback {
    void onLoginSuccess();

    void onLoginFailed();
}
