package com.didichuxing.apollo.sdk.log;

/** Stand-in (stubs/): where the Apollo SDK hands its logs. */
public interface ILogDelegate {
    void saveLog(ApolloLog log);

    void saveErrorLog(ApolloErrorLog log);
}
