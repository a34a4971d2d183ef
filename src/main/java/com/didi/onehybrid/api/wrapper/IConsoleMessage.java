package com.didi.onehybrid.api.wrapper;

public interface IConsoleMessage extends IOrigin {

    /**
     * Same names as the platform levels, so a platform level maps over by name.
     */
    enum MessageLevel {
        TIP, LOG, WARNING, ERROR, DEBUG
    }

    MessageLevel messageLevel();

    String message();

    String sourceId();

    int lineNumber();
}
