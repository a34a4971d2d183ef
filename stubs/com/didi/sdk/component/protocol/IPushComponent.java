package com.didi.sdk.component.protocol;

/** Stand-in (stubs/) for the push SDK: one vendor push channel. */
public interface IPushComponent {
}
