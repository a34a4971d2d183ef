package com.didi.unifylogin.api;

/** Stand-in (stubs/) for the login SDK: login listeners. */
public interface ILoginFunctionApi {
}
