package com.didichuxing.omega.sdk.analysis;

/** Stand-in (stubs/): how far the user has authorized tracking. */
public final class OMGUserStateSetting {
    private OMGUserStateSetting() {
    }

    public enum OMGUserState {
        OMGUserStateFullAuthorized, OMGUserStatePartialAuthorized, OMGUserStateNotAuthorized
    }
}
