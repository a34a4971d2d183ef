package com.didi.crossplatform.track;

import android.os.SystemClock;

import com.didi.crossplatform.track.model.EngineItem;
import com.didi.crossplatform.track.model.TrackConfig;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the cross-platform tracking SDK's PTracker (stubs/, see README): engine steps and
 * custom errors become Omega events (OmegaSDK.trackEvent) carrying the tracker's config and the
 * caller's extras; an end event also carries the time since this tracker's start of that step.
 */
public class PTracker {

    private final TrackConfig config;
    private final Map<EngineItem.CommonIndicator, Long> starts = new EnumMap<>(EngineItem.CommonIndicator.class);

    public PTracker(TrackConfig config) {
        this.config = config;
    }

    public void trackCommonEngineStart(EngineItem.CommonIndicator indicator, Map<String, Object> extras) {
        synchronized (starts) {
            starts.put(indicator, SystemClock.elapsedRealtime());
        }
        Map<String, Object> attrs = attrs(extras);
        attrs.put("indicator", name(indicator));
        OmegaSDK.trackEvent("cross_engine_start", attrs);
    }

    public void trackCommonEngineEnd(EngineItem.CommonIndicator indicator, boolean success, String errorMsg,
                                     int errorCode, Map<String, Object> extras) {
        Long start;
        synchronized (starts) {
            start = starts.remove(indicator);
        }
        Map<String, Object> attrs = attrs(extras);
        attrs.put("indicator", name(indicator));
        attrs.put("success", success ? 1 : 0);
        attrs.put("error_msg", errorMsg);
        attrs.put("error_code", errorCode);
        attrs.put("duration", start == null ? -1 : SystemClock.elapsedRealtime() - start);
        OmegaSDK.trackEvent("cross_engine_end", attrs);
    }

    public void trackCustomError(String errorType, String errorCode, String errorMsg, Map<String, Object> extras) {
        Map<String, Object> attrs = attrs(extras);
        attrs.put("error_type", errorType);
        attrs.put("error_code", errorCode);
        attrs.put("error_msg", errorMsg);
        OmegaSDK.trackEvent("cross_custom_error", attrs);
    }

    private Map<String, Object> attrs(Map<String, Object> extras) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("sdk_type", config.sdkType);
        attrs.put("sdk_version", config.sdkVersion);
        attrs.put("module_name", config.moduleName);
        attrs.put("module_version", config.moduleVersion);
        attrs.put("page_url", config.pageUrl);
        if (extras != null) {
            attrs.putAll(extras);
        }
        return attrs;
    }

    private static String name(EngineItem.CommonIndicator indicator) {
        return indicator.name().toLowerCase(Locale.ROOT);
    }
}
