package stub;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in (stubs/, see README) for the new-user registration of the SLS hosts (every server
 * mode's): POST .../app-register-pub with the user's details as JSON; each registration is
 * recorded (os type, device id, uid) and answered with errno 0, or 10001 when the uid is missing.
 */
public final class RegisterServer implements StubServers.Part {

    private static final List<JSONObject> REGISTRATIONS = Collections.synchronizedList(new ArrayList<>());

    @Override
    public List<String> hosts() {
        return Arrays.asList("api-sls.corp-api.example", "api-sls.intra.corp-api.example", "api-test-sls.intra.corp-api.example");
    }

    @Override
    public void serve(HttpServer server) {
        for (String base : new String[]{"/automarket-fe-oil-mq-pub", "/automarket-fe-oil-mq-pub-pre", "/automarket-fe-oil-mq-pub-test"}) {
            server.createContext(base + "/app-register-pub", this::register);
        }
    }

    /** The registrations recorded so far. */
    public static List<JSONObject> registrations() {
        return new ArrayList<>(REGISTRATIONS);
    }

    private void register(HttpExchange exchange) throws IOException {
        try {
            JSONObject user = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (user.optString("uid").isEmpty()) {
                StubServers.answer(exchange, 200, new JSONObject().put("errno", 10001).put("errmsg", "参数错误").toString());
                return;
            }
            REGISTRATIONS.add(user);
            Log.i("RegisterServer", "registered " + user);
            StubServers.answer(exchange, 200, new JSONObject().put("errno", 0).put("errmsg", "ok").toString());
        } catch (JSONException e) {
            StubServers.answer(exchange, 400, "{\"errno\":10001,\"errmsg\":\"参数错误\"}");
        }
    }
}
