package com.didi.sdk.logging;

import android.util.Log;

/**
 * Stand-in for the DiDi logging SDK's logger (stubs/, see README): writes to Logcat under the
 * logger's name. The arguments after the message are joined to it; a trailing Throwable is
 * logged with its stack trace.
 */
public final class Logger {
    private final String name;

    Logger(String name) {
        this.name = name;
    }

    public void debug(String msg, Object... args) {
        log(Log.DEBUG, msg, args);
    }

    public void info(String msg, Object... args) {
        log(Log.INFO, msg, args);
    }

    public void warn(String msg, Object... args) {
        log(Log.WARN, msg, args);
    }

    public void error(String msg, Object... args) {
        log(Log.ERROR, msg, args);
    }

    private void log(int level, String msg, Object[] args) {
        StringBuilder text = new StringBuilder(String.valueOf(msg));
        Throwable t = null;
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                t = (Throwable) arg;
            } else {
                text.append(' ').append(arg);
            }
        }
        if (t != null) {
            text.append('\n').append(Log.getStackTraceString(t));
        }
        Log.println(level, name, text.toString());
    }
}
