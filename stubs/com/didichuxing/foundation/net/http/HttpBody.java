package com.didichuxing.foundation.net.http;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in (stubs/, see README) for the DiDi network library: the body of a request or a response. */
public interface HttpBody {

    /** A MIME type such as "application/json", or null when unknown. */
    String getContentType();

    InputStream getContent() throws IOException;
}
