package com.didi.sdk.apollo;

/** Stand-in (stubs/) for the DiDi foundation: starts Apollo with the foundation. */
public class ApolloIncubator implements com.didi.sdk.data.Incubator {
}
