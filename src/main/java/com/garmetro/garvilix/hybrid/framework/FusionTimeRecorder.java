package com.garmetro.garvilix.hybrid.framework;

import android.os.SystemClock;

/**
 * Start-up times of one hybrid page: when its activity started and when it began loading its
 * url, and whether its resources go through the framework's cache.
 */
public class FusionTimeRecorder {

    private final String url;
    private final boolean intercept;
    private long activityStartedTime;
    private long beginLoadUrlTime;

    public FusionTimeRecorder(String url, boolean intercept) {
        this.url = url;
        this.intercept = intercept;
    }

    public void activityStarted() {
        activityStartedTime = SystemClock.uptimeMillis();
    }

    public void beginLoadUrl() {
        beginLoadUrlTime = SystemClock.uptimeMillis();
    }

    @Override
    public String toString() {
        return "FusionTimeRecorder{url=" + url + ", intercept=" + intercept
                + ", startToLoad=" + (beginLoadUrlTime - activityStartedTime) + "ms}";
    }
}
