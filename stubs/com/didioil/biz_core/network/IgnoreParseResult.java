package com.didioil.biz_core.network;

/** Stand-in (stubs/, see README) for the business-core network: a task whose result is the raw response body. */
public interface IgnoreParseResult {
}
