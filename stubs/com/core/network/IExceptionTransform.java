package com.core.network;

/** Stand-in (stubs/, see README) for the network core: the message and code a failure is told with. */
public interface IExceptionTransform {

    ApiException transform(Throwable error);
}
