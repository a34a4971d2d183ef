/*
 * Supplies app runtime values through default methods, so an implementer overrides only what it
 * has. Getters it leaves alone return placeholders instead of null.
 */
package com.didi.onehybrid.api.delegate;

import java.util.Collections;
import java.util.Map;

public interface AppRuntimeInfoDelegate {
    /**
     * The default is the four-letter string "null", not a null reference.
     */
    default String getBehaviorId() {
        return "null";
    }

    default String getDchn() {
        return "null";
    }

    default String getBrand() {
        return "null";
    }

    default Map<String, String> getTrackerParamMap() {
        return Collections.emptyMap();
    }

    default int getNetWorkState() {
        return -1;
    }

    default int getLoginState() {
        return -1;
    }

    default int getLaunchState() {
        return -1;
    }

    default long getWarmBootTimeStamp() {
        return -1;
    }

    default long getColdBootTimeStamp() {
        return -1;
    }

    default long getLaunchAppEventTimeStamp() {
        return -1;
    }

}
