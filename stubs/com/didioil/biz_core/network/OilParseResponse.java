package com.didioil.biz_core.network;

import com.core.network.ApiException;
import com.core.network.IParseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * Stand-in (stubs/, see README) for the business-core network: reads the oil servers' envelope
 * {"errno":0,"errmsg":"","data":…}. A non-zero errno fails with errmsg and errno; else "data" is
 * the result (as JSON text when the result type is String).
 */
public class OilParseResponse implements IParseResponse {

    private final Gson gson = new Gson();

    @Override
    public Object parse(String body, Type type) throws ApiException {
        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        JsonElement errno = root.get("errno");
        int code = errno == null || errno.isJsonNull() ? 0 : errno.getAsInt();
        if (code != 0) {
            JsonElement errmsg = root.get("errmsg");
            throw new ApiException(errmsg == null || errmsg.isJsonNull() ? "请求失败" : errmsg.getAsString(), code);
        }
        JsonElement data = root.get("data");
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (type == String.class) {
            return data.isJsonPrimitive() ? data.getAsString() : data.toString();
        }
        return gson.fromJson(data, type);
    }
}
