package com.didichuxing.foundation.io;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in (stubs/, see README) for the DiDi foundation: writes a value as a stream of bytes. */
public interface Serializer<T> {
    InputStream serialize(T value) throws IOException;
}
