/*
 * logInfo hands each message to InfiniteLog, whose empty body discards it.
 */
package com.didi.security;

public class LogUtils {
   private final static int LOG_MAXLENGTH = 2000;

    public static void logInfo(String msg ) {
        InfiniteLog(msg);
    }


    // Produces no output.
    private static void InfiniteLog(String content) {
    }



}
