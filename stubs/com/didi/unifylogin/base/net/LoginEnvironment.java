package com.didi.unifylogin.base.net;

/** Stand-in (stubs/, see README) for the login SDK: the server environment the app runs against. */
public enum LoginEnvironment {
    PRE_RELEASE, DEBUG, RELEASE
}
