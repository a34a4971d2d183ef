package com.weltetor.epower;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The security SDK's PassportRefreshReceiver: the sign-in SDK's token refresh, broadcast to the
 * app, sends the device data with the token to the SDK's host after five seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportRefreshTest {

    private static final String ACTION = "com.passport.ACTION_REFRESH_EVENT";

    /** The SDK's host on this machine: each request's path and query, then its body; it answers with the status given. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer host;
    private volatile int status = 200;

    @Before
    public void hostAndToggle() throws Exception {
        host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI() + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"apiCode\":100000}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        host.start();
        System.setProperty("epower.hosts", "security.vendor.example=http://127.0.0.1:" + host.getAddress().getPort());
        toggle(true);
    }

    @After
    public void stopHost() {
        host.stop(0);
        System.clearProperty("epower.hosts");
    }

    /** The upload toggle in Apollo's cache, as an earlier start left it; then the app's start. */
    private static void toggle(boolean allow) {
        RuntimeEnvironment.getApplication().getSharedPreferences("apollo_toggles", Context.MODE_PRIVATE).edit()
                .putString("energy_config", "{\"wsg_fingerprint_passport_token_upload\":{\"allow\":" + allow + "}}").commit();
        Page.startApp();
    }

    private static void refresh(String... extras) {
        Intent intent = new Intent(ACTION);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's time pass, a second at a time, until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String omegaEvent(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("\"event\":\"" + event + "\"")) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void aRefreshSendsTheDeviceDataAndTokenToTheHostAfterFiveSeconds() throws Exception {
        refresh("token", "At_9c2e", "type", "refresh", "appid", "120001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        Thread.sleep(300);
        assertTrue(requests.isEmpty());

        until(() -> requests.size() == 1);
        String[] request = requests.get(0).split("\n", 2);
        assertTrue(request[0], request[0].matches("/dd_dfp_conf_extra\\?apiVersion=1\\.0\\.0&appKey=[^&]+&sign=[0-9A-F]{32}"));
        JSONObject body = new JSONObject(request[1]);
        assertEquals("dmui_sessionid", new JSONObject(body.getString("data")).getString("key"));
        assertTrue(body.getString("extra").length() > 0);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, requests.size());
        assertNull(omegaEvent("tech_wsg_passport_token_refresh_exception"));
    }

    @Test
    public void aFailingHostIsAskedThreeTimesMoreThenTheFailureIsReported() throws Exception {
        status = 500;
        refresh("token", "At_9c2e", "type", "refresh", "appid", "120001");
        until(() -> omegaEvent("tech_wsg_passport_token_refresh_exception") != null);
        assertEquals(4, requests.size());
        assertTrue(omegaEvent("tech_wsg_passport_token_refresh_exception").contains("httpcode:500,apicode:0"));
    }

    @Test
    public void aMissingFieldIsReportedAndAnOffToggleIgnoresTheRefresh() throws Exception {
        refresh("token", "At_9c2e", "type", "refresh");
        String event = omegaEvent("tech_wsg_passport_token_refresh_exception");
        assertTrue(event, event.contains("\"code\":1") && event.contains("Empty:At_9c2e&refresh&null"));

        ShadowLog.clear();
        toggle(false);
        refresh("token", "At_9c2e", "type", "refresh");
        refresh("token", "At_9c2e", "type", "refresh", "appid", "120001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        assertNull(omegaEvent("tech_wsg_passport_token_refresh_exception"));
        assertTrue(requests.isEmpty());
    }
}
