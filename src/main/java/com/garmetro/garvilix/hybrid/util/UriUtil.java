package com.garmetro.garvilix.hybrid.util;

import android.net.Uri;
import android.text.TextUtils;

public final class UriUtil {

    private UriUtil() {
    }

    /**
     * The last level + 1 labels of the url's host: "https://a.b.example.com/x" with level 1 gives
     * "example.com". A host with fewer labels is returned whole; null when there is no host.
     */
    public static String getDomain(String url, int level) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String[] labels = host.split("\\.");
        int count = Math.min(labels.length, level + 1);
        StringBuilder domain = new StringBuilder();
        for (int i = labels.length - count; i < labels.length; i++) {
            if (domain.length() > 0) {
                domain.append('.');
            }
            domain.append(labels[i]);
        }
        return domain.toString();
    }
}
