package com.didi.unifylogin.config;

/** Stand-in (stubs/, see README) for the login SDK: the group of an A/B switch. */
public enum ConfigType {
    CONTROL, TREATMENT
}
