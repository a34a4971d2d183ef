package com.didi.unifylogin.api;

/** Stand-in (stubs/) for the login SDK: the login facade. */
public interface ILoginFacade {
}
