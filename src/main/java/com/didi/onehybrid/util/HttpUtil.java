package com.didi.onehybrid.util;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HttpUtil {

    private HttpUtil() {
    }

    public static void putHeader(HttpURLConnection connection, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * One value per header name, a repeated header's values joined with ", ". The status line,
     * which HttpURLConnection keeps under a null name, is left out.
     */
    public static Map<String, String> generateHeadersMap(Map<String, List<String>> headerFields) {
        Map<String, String> headers = new LinkedHashMap<>();
        if (headerFields == null) {
            return headers;
        }
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            headers.put(entry.getKey(), String.join(", ", entry.getValue()));
        }
        return headers;
    }
}
