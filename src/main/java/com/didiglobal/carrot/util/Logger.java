/*
 * Static wrapper that routes tagged messages to one SDK logger named Carrot, joining tag and
 * message with two spaces.
 */
package com.didiglobal.carrot.util;

import com.didi.sdk.logging.LoggerFactory;

public class Logger {
    /**
     * Created once at class load and shared by every call.
     */
    private static final com.didi.sdk.logging.Logger LOGGER =
            LoggerFactory.getLogger("Carrot", "Carrot_Log");

    public static void d(final String tag, final String msg) {
        LOGGER.debug(tag + "  " + msg);
    }

    public static void i(final String tag, final String msg) {
        LOGGER.info(tag + "  " + msg);
    }

    public static void e(final String tag, final String msg) {
        LOGGER.error(tag + "  " + msg);
    }

    public static void e(final String tag, final String msg, final Throwable t) {
        LOGGER.error(tag + "  " + msg, t);
    }
}
