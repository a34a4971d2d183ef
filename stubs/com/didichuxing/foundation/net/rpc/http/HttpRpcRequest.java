package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.net.http.HttpBody;
import com.didichuxing.foundation.rpc.RpcRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in (stubs/, see README) for the DiDi RPC library: an HTTP request (method, URL, headers, body). */
public final class HttpRpcRequest implements RpcRequest {

    final String method;
    final String url;
    /** Name and value pairs, in the order added; a name may repeat. */
    final List<String[]> headers;
    final HttpBody entity;

    private HttpRpcRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        entity = builder.entity;
    }

    public static final class Builder implements RpcRequest.Builder {
        private String method = "GET";
        private String url;
        private final List<String[]> headers = new ArrayList<>();
        private HttpBody entity;

        public Builder get(String url) {
            return method("GET", url, null);
        }

        public Builder post(String url, HttpBody body) {
            return method("POST", url, body);
        }

        public Builder put(String url, HttpBody body) {
            return method("PUT", url, body);
        }

        public Builder patch(String url, HttpBody body) {
            return method("PATCH", url, body);
        }

        public Builder addHeader(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        @Override
        public HttpRpcRequest build() {
            if (url == null) {
                throw new IllegalStateException("no URL: call get, post, put or patch first");
            }
            return new HttpRpcRequest(this);
        }

        private Builder method(String method, String url, HttpBody body) {
            this.method = method;
            this.url = url;
            this.entity = body;
            return this;
        }
    }
}
