package com.didi.onehybrid.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.didi.onehybrid.api.core.IWebView;

import java.io.File;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Util {

    private Util() {
    }

    /**
     * True when the app is short of memory: more than 80% of the heap limit is in use.
     */
    public static boolean checkMemory() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return used > runtime.maxMemory() * 0.8;
    }

    /**
     * Splits "path?query#fragment" into (path, query); the query is null when there is none and
     * the fragment is dropped.
     */
    public static Pair<String, String> urlSplit(String url) {
        String withoutFragment = url;
        int hash = withoutFragment.indexOf('#');
        if (hash != -1) {
            withoutFragment = withoutFragment.substring(0, hash);
        }
        int index = withoutFragment.indexOf('?');
        if (index == -1) {
            return new Pair<>(withoutFragment, null);
        }
        return new Pair<>(withoutFragment.substring(0, index), withoutFragment.substring(index + 1));
    }

    /**
     * "a=1&b=x%20y" gives {a=1, b=x y}. A pair without '=' maps to "". A repeated name keeps its
     * last value.
     */
    public static Map<String, String> paramSplit(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (TextUtils.isEmpty(query)) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int index = pair.indexOf('=');
            String name = index == -1 ? pair : pair.substring(0, index);
            String value = index == -1 ? "" : pair.substring(index + 1);
            params.put(URLDecode(name), URLDecode(value));
        }
        return params;
    }

    public static boolean isApkDebug(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True when host is pattern or one of its subdomains, ignoring case: "a.b.com" hits "b.com",
     * "ab.com" does not.
     */
    public static boolean isHostHit(String host, String pattern) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(pattern)) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String p = pattern.trim().toLowerCase(Locale.ROOT);
        if (p.startsWith(".")) {
            p = p.substring(1);
        }
        return h.equals(p) || h.endsWith("." + p);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Runs a script in the page; nothing happens without a view or a script.
     */
    public static void webViewLoadJs(IWebView webView, String js) {
        if (webView == null || TextUtils.isEmpty(js)) {
            return;
        }
        webView.evaluateJavascript(js, null);
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static File getDiskResourceCacheDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    /**
     * The decoded text, or the input itself when it is not valid URL encoding.
     */
    public static String URLDecode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
