package com.didichuxing.apollo.sdk.log;

import java.util.Map;
import java.util.Set;

/** Stand-in (stubs/): one Apollo log record, a set of key/value entries. */
public class ApolloLog {
    private final Map<String, String> entries;

    public ApolloLog(Map<String, String> entries) {
        this.entries = entries;
    }

    public Set<Map.Entry<String, String>> getLogEntrySet() {
        return entries.entrySet();
    }
}
