/*
 * Answers a storage-quota overflow with the new quota in bytes.
 */
package com.didi.onehybrid.api.wrapper;

public interface IQuotaUpdater extends IOrigin {
    void updateQuota(long newQuota);
}
