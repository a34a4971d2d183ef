package com.didichuxing.apollo.sdk;

/** Stand-in (stubs/): one remote toggle of the Apollo SDK. */
public interface IToggle {
    boolean allow();

    IExperiment getExperiment();
}
