package com.didichuxing.foundation.gson;

import com.didichuxing.foundation.io.Serializer;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in (stubs/, see README) for the DiDi foundation: writes a value as UTF-8 JSON with Gson. */
public class GsonSerializer<T> implements Serializer<T> {

    @Override
    public InputStream serialize(T value) {
        return new ByteArrayInputStream(new Gson().toJson(value).getBytes(StandardCharsets.UTF_8));
    }
}
