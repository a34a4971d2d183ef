package com.didi.onehybrid.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types by file extension, from a table of its own (the platform's MimeTypeMap may be empty
 * on some hosts).
 */
public final class FusionMimeTypeMap {

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("html", "text/html");
        TYPES.put("htm", "text/html");
        TYPES.put("js", "application/javascript");
        TYPES.put("mjs", "application/javascript");
        TYPES.put("css", "text/css");
        TYPES.put("json", "application/json");
        TYPES.put("txt", "text/plain");
        TYPES.put("xml", "text/xml");
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("gif", "image/gif");
        TYPES.put("svg", "image/svg+xml");
        TYPES.put("webp", "image/webp");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("ico", "image/x-icon");
        TYPES.put("tif", "image/tiff");
        TYPES.put("tiff", "image/tiff");
        TYPES.put("woff", "font/woff");
        TYPES.put("woff2", "font/woff2");
        TYPES.put("ttf", "font/ttf");
        TYPES.put("otf", "font/otf");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("wasm", "application/wasm");
    }

    private FusionMimeTypeMap() {
    }

    /**
     * The type of the url's last path segment, read from its extension; null when it has none or
     * an unknown one. Query and fragment are ignored.
     */
    public static String getMimeTypeFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('#');
        if (cut != -1) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut != -1) {
            path = path.substring(0, cut);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot == -1 || dot < slash) {
            return null;
        }
        return TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
