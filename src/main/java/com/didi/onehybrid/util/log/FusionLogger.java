package com.didi.onehybrid.util.log;

/**
 * Where the framework's log lines go (set through FusionSettingEngine.Builder.addFusionLogger).
 */
public interface FusionLogger {
    void fusionLog(String message);
}
