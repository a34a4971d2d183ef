/*
 * Counts how many resources were served from cache, from offline sources and from the native
 * network, and cuts a page URL down to its part before the query. Each setFrom method adds one to
 * its counter when given a non-null URI. reset zeroes all three counters to start a new count.
 */
package com.garmetro.garvilix.hybrid.framework;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 此类用于向FE提供页面的load time信息
 */
public class PageTimeRecorder {
    private static final String OMEGA_KEY_CACHE_COUNT = "cache_count";
    private static final String OMEGA_KEY_OFFLINE_COUNT = "offline_count";
    private static final String OMEGA_KEY_NATIVE_NET_COUNT = "native_net_count";
    private static final String OMEGA_KEY_FUSION_OPTIMIZE = "fusion_optimize";
    private static final String OMEGA_KEY_PAGE_URL = "page_url";
    private static final String OMEGA_KEY_TOTAL_TIME = "total_time";


    /**
     * Counters start at zero and only grow until reset, and the URI passed to each setter is
     * checked for null but otherwise unused.
     */
    private int mUrlCacheCount = 0;
    private int mUrlOfflineCount = 0;
    private int mUrlNativeNetCount = 0;

    public void setFromCache(Uri uri) {
        if (null == uri) {
            return;
        }
        mUrlCacheCount++;
    }

    public void setFromNativeNet(Uri uri) {
        if (null == uri) {
            return;
        }
        mUrlNativeNetCount++;
    }

    public void setFromOffline(Uri uri) {
        if (null == uri) {
            return;
        }
        mUrlOfflineCount++;
    }

    public void reset() {
        mUrlCacheCount = 0;
        mUrlNativeNetCount = 0;
        mUrlOfflineCount = 0;
    }

    public void reportLoadTimeFromJSBridge(String url, String loadTime) {
        HashMap<String, Object> hashMap = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            hashMap.put(OMEGA_KEY_PAGE_URL, getPrimaryUrl(url));
        }
    }

    /**
     * get primary url, the url without its query part
     *
     * @param originUrl
     * @return primary url
     */
    private static String getPrimaryUrl(String originUrl) {
        String result = originUrl;
        if (originUrl.contains("?")) {
            result = originUrl.substring(0, originUrl.indexOf("?"));
        }

        return result;
    }
}
