package com.didi.onehybrid.util;

import android.net.Uri;

import com.didi.onehybrid.FusionEngine;

public final class InterceptUtil {

    private InterceptUtil() {
    }

    /**
     * True when the url's host is one of the engine's white hosts or a subdomain of one.
     */
    public static boolean isUrlInWhiteList(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        for (String whiteHost : FusionEngine.getWhiteHost()) {
            if (Util.isHostHit(host, whiteHost)) {
                return true;
            }
        }
        return false;
    }
}
