package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.net.http.HttpBody;
import com.didichuxing.foundation.rpc.RpcResponse;

import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in (stubs/, see README) for the DiDi RPC library: a server's reply. Its entity streams the
 * body; the stream is open while the Rpc callback's onSuccess runs and closed after it returns.
 */
public final class HttpRpcResponse implements RpcResponse {

    private final int status;
    private final String reason;
    private final ResponseBody body;

    HttpRpcResponse(Response response) {
        status = response.code();
        reason = response.message();
        body = response.body();
    }

    public int getStatus() {
        return status;
    }

    /** A 2xx status. */
    public boolean isSuccessful() {
        return status >= 200 && status < 300;
    }

    /** The status line's reason phrase, e.g. "Not Found"; may be empty (HTTP/2). */
    public String getReason() {
        return reason;
    }

    public HttpBody getEntity() {
        return new HttpBody() {
            @Override
            public String getContentType() {
                MediaType type = body == null ? null : body.contentType();
                return type == null ? null : type.toString();
            }

            @Override
            public InputStream getContent() {
                return body == null ? null : body.byteStream();
            }
        };
    }

    void close() {
        if (body != null) {
            body.close();
        }
    }
}
