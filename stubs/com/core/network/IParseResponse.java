package com.core.network;

import java.lang.reflect.Type;

/** Stand-in (stubs/, see README) for the network core: turns a response body into the task's result type. */
public interface IParseResponse {

    Object parse(String body, Type type) throws ApiException;
}
