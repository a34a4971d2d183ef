package stub;

import android.util.Base64;
import android.util.Log;

import com.didi.onehybrid.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in (stubs/, see README) for the security SDK's gateway, started as "security": POST
 * /dd_dfp_conf_extra?apiVersion=&appKey=&sign= with the JSON body {"data": device data, "extra":
 * the refresh's details, wrapped as the SDK's TokenEncode wraps them}. The sign is checked as the
 * SDK makes it (md5 of "data" + data + "&extra" + extra + "&" + the app key's secret, uppercase
 * hex); the device data and the refresh's token, type and appid are recorded and answered with
 * apiCode 100000 and a new session id. A body without data or extra, an unknown app key or a sign
 * that does not match gets another apiCode and no session.
 */
public final class SecurityServer implements StubServers.Part {

    private static final int OK = 100000;
    private static final int BAD_PARAMS = 100001;
    private static final int BAD_SIGN = 100002;

    /** The app keys registered with the gateway and their secrets: the app's own (DeviceTokenManager2). */
    private static final Map<String, String> SECRETS = Collections.singletonMap("YOUR_APP_KEY", "YOUR_APP_KEY_SECRET");

    private static final List<JSONObject> REFRESHES = Collections.synchronizedList(new ArrayList<>());

    @Override
    public List<String> hosts() {
        return Collections.singletonList("security.vendor.example");
    }

    @Override
    public void serve(HttpServer server) {
        server.createContext("/dd_dfp_conf_extra", this::refresh);
    }

    /** The token refreshes recorded so far: passport_token, token_refresh_type, appid, data and sessionId each. */
    public static List<JSONObject> refreshes() {
        return new ArrayList<>(REFRESHES);
    }

    private void refresh(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = StubServers.params(exchange);
        try {
            JSONObject body = new JSONObject(text);
            String data = body.optString("data", null);
            String extra = body.has("extra")
                    ? new String(Base64.decode(body.getString("extra"), Base64.NO_WRAP), StandardCharsets.UTF_8) : null;
            String secret = SECRETS.get(query.get("appKey"));
            if (data == null || extra == null || secret == null) {
                reject(exchange, BAD_PARAMS, "data, extra and a known appKey are required");
                return;
            }
            if (!MD5Util.md5("data" + data + "&extra" + extra + "&" + secret).toUpperCase().equals(query.get("sign"))) {
                reject(exchange, BAD_SIGN, "sign does not match");
                return;
            }
            JSONObject record = new JSONObject(extra).put("data", data)
                    .put("sessionId", UUID.randomUUID().toString());
            REFRESHES.add(record);
            Log.i("SecurityServer", "token refresh " + record);
            StubServers.answer(exchange, 200, new JSONObject().put("apiCode", OK)
                    .put("data", new JSONObject().put("sessionId", record.getString("sessionId"))).toString());
        } catch (JSONException | IllegalArgumentException e) {
            reject(exchange, BAD_PARAMS, "body is not the expected JSON");
        }
    }

    private static void reject(HttpExchange exchange, int apiCode, String message) throws IOException {
        Log.i("SecurityServer", "rejected (" + apiCode + "): " + message);
        StubServers.answer(exchange, 200, "{\"apiCode\":" + apiCode + ",\"apiMsg\":\"" + message + "\"}");
    }
}
