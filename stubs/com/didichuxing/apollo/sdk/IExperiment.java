package com.didichuxing.apollo.sdk;

/** Stand-in (stubs/): the experiment parameters of an Apollo toggle. */
public interface IExperiment {
    <T> T getParam(String key, T defaultValue);

    /** The experiment group the user falls in, empty when none. */
    String getTestKey();
}
