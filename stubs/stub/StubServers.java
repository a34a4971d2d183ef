package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Run-and-test setting (stubs/, see README): starts stand-in servers on this machine and points
 * the app's hosts at them through "epower.hosts" (StubHosts). One HTTP server on a free port of
 * 127.0.0.1 holds every part that is started; each part serves its own paths and names the hosts
 * whose requests it takes. The start command starts those that its property "servers" names
 * (comma separated); a test starts those it needs.
 */
public final class StubServers {

    /** A stand-in server: the hosts that it replaces, and its paths on the shared server. */
    public interface Part {
        List<String> hosts();

        void serve(HttpServer server);
    }

    private static final Map<String, Supplier<Part>> PARTS = new LinkedHashMap<>();
    private static final Set<String> STARTED = new HashSet<>();
    private static HttpServer server;

    static {
        PARTS.put("lbs", LbsServer::new);
        PARTS.put("privacy", PrivacyServer::new);
        PARTS.put("register", RegisterServer::new);
        PARTS.put("upgrade", UpgradeServer::new);
        PARTS.put("security", SecurityServer::new);
        PARTS.put("pkg", () -> new PkgServer(false));
        PARTS.put("pkg-damaged", () -> new PkgServer(true));
    }

    private StubServers() {
    }

    /** The query's parameters and, for a form, the body's; each value URL-decoded. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&"
                + (type != null && type.startsWith("application/x-www-form-urlencoded") ? body : "")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Answers with the JSON text. */
    public static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts the named parts (once each) and adds their hosts to "epower.hosts". */
    public static synchronized void start(String names) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        StringBuilder hosts = new StringBuilder(System.getProperty("epower.hosts", ""));
        for (String name : names.split(",")) {
            name = name.trim();
            if (name.isEmpty() || STARTED.contains(name)) {
                continue;
            }
            Supplier<Part> factory = PARTS.get(name);
            if (factory == null) {
                throw new IllegalArgumentException("no stand-in server \"" + name + "\"; there are " + PARTS.keySet());
            }
            Part part = factory.get();
            part.serve(server);
            STARTED.add(name);
            for (String host : part.hosts()) {
                hosts.append(hosts.length() == 0 ? "" : ",").append(host).append('=').append(base);
            }
        }
        System.setProperty("epower.hosts", hosts.toString());
    }
}
