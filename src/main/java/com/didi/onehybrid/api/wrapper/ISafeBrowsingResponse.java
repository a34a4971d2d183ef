/*
 * Answers a Safe Browsing hit by showing a warning page, proceeding or going back.
 */
package com.didi.onehybrid.api.wrapper;

public interface ISafeBrowsingResponse extends IOrigin {
    void showInterstitial(boolean allowReporting);

    void proceed(boolean report);

    void backToSafety(boolean report);
}
