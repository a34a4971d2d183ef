package com.didichuxing.apollo.sdk.log;

/** Stand-in (stubs/): one Apollo error record. */
public class ApolloErrorLog {
    private final String logKey;
    private final String errorMsg;

    public ApolloErrorLog(String logKey, String errorMsg) {
        this.logKey = logKey;
        this.errorMsg = errorMsg;
    }

    public String getLogKey() {
        return logKey;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
