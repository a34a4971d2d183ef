/*
 * Completes a JavaScript prompt(); the given string becomes prompt()'s return value.
 */
package com.didi.onehybrid.api.wrapper;

public interface IJsPromptResult extends IOrigin {
    void confirm(String result);
}
