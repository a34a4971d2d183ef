/*
 * The error code and description of a failed resource load.
 */
package com.didi.onehybrid.api.wrapper;

public interface IWebResourceError extends IOrigin {
    int getErrorCode();

    CharSequence getDescription();
}
