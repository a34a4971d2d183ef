package com.didi.onehybrid.container;

/**
 * Receives UI requests (an intent string plus its values) that bridge modules send to the page's
 * host.
 */
public interface UpdateUIHandler {
    void updateUI(String target, Object... value);
}
