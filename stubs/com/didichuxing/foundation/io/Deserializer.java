package com.didichuxing.foundation.io;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in (stubs/, see README) for the DiDi foundation: reads a value from a stream. */
public interface Deserializer<T> {
    T deserialize(InputStream in) throws IOException;
}
