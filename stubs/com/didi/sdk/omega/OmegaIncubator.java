package com.didi.sdk.omega;

/** Stand-in (stubs/) for the DiDi foundation: starts Omega with the foundation. */
public class OmegaIncubator implements com.didi.sdk.data.Incubator {
}
