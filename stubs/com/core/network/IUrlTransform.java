package com.core.network;

/** Stand-in (stubs/, see README) for the network core: the URL a task's API is sent to. */
public interface IUrlTransform {

    String transform(String api);
}
