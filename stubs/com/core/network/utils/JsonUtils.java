package com.core.network.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** Stand-in (stubs/, see README) for the network core's JSON helper, on Gson. */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /** The object the JSON text describes; throws on text that is not JSON of that shape, or empty. */
    public static <T> T parseObject(String text, Class<T> clazz) {
        T result = GSON.fromJson(text, clazz);
        if (result == null) {
            throw new JsonParseException("no JSON object in \"" + text + "\"");
        }
        return result;
    }
}
