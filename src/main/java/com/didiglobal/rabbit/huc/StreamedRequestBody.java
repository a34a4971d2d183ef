/*
 * Streams a request body: writes go into an 8192-byte okio Pipe, and writeTo copies from the pipe
 * until the writing side closes.
 */
package com.didiglobal.rabbit.huc;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Pipe;

final class StreamedRequestBody extends OutputStreamRequestBody implements UnrepeatableRequestBody {
    private final Pipe pipe = new Pipe(8192);

    StreamedRequestBody(long expectedContentLength) {
        initOutputStream(Okio.buffer(pipe.sink()), expectedContentLength);
    }

    @Override public void writeTo(BufferedSink sink) throws IOException {
        Buffer buffer = new Buffer();
        for (long byteCount; (byteCount = pipe.source().read(buffer, 8192)) != -1L; ) {
            sink.write(buffer, byteCount);
        }
    }

    /**
     * True because the pipe's bytes are consumed once and cannot be replayed.
     */
    public boolean isOneShot() {
        return true;
    }

}
