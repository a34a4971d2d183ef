package com.didi.unifylogin.api;

/** Stand-in (stubs/) for the login SDK: the signed-in user's data. */
public interface ILoginStoreApi {
}
