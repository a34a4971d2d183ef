package com.didi.sdk.data;

/** Stand-in (stubs/) for the DiDi foundation: an SDK started with the app. */
public interface Incubator {
}
