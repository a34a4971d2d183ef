package stub;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Run-and-test setting (stubs/, see README): points the app's server hosts at the stand-in
 * servers on this machine. The system property "epower.hosts" lists host=base pairs, comma
 * separated, e.g. "apm.corp-api.example=http://127.0.0.1:18081"; a request to a listed host goes
 * to that base instead, path and query kept. Without the property nothing changes. The stand-ins
 * that talk HTTP (RPC, network core, upgrade) send every request through here.
 */
public final class StubHosts {

    public static final Interceptor INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl target = target(request.url());
            return chain.proceed(target == null ? request : request.newBuilder().url(target).build());
        }
    };

    private StubHosts() {
    }

    /** The URL as the app should reach it: rewritten when its host is listed, else unchanged. */
    public static String rewrite(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        HttpUrl target = parsed == null ? null : target(parsed);
        return target == null ? url : target.toString();
    }

    private static HttpUrl target(HttpUrl url) {
        String setting = System.getProperty("epower.hosts", "");
        for (String pair : setting.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0 || !pair.substring(0, eq).trim().equalsIgnoreCase(url.host())) {
                continue;
            }
            HttpUrl base = HttpUrl.parse(pair.substring(eq + 1).trim());
            if (base != null) {
                return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            }
        }
        return null;
    }
}
