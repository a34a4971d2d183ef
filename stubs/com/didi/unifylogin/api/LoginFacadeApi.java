package com.didi.unifylogin.api;

/** Stand-in (stubs/) for the login SDK. */
public class LoginFacadeApi implements ILoginFacade {
}
