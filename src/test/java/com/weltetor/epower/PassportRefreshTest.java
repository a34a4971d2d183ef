/*
 * Checks that a broadcast token refresh reaches the local stub gateway as exactly one record once
 * the five-second wait has passed. It also checks that a gateway answering 500 is retried and then
 * reported as a log event, and that a missing field or a switched-off upload toggle stops the
 * upload. Each test starts the stub gateway and writes the toggle before the app starts.
 * Broadcasts are delivered by idling the main looper. The app's delayed work is moved forward with
 * idleFor, while short real sleeps give background threads time to reach the servers. Reported
 * failures are found by scanning ShadowLog for the event name.
 */
package com.weltetor.epower;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.SecurityServer;
import stub.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The security SDK's PassportRefreshReceiver: the sign-in SDK's token refresh, broadcast to the
 * app, sends the device data with the token to the SDK's gateway (its replacement, "security")
 * after five seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportRefreshTest {

    /**
     * Action carried by every broadcast that refresh() sends.
     */
    private static final String ACTION = "com.passport.ACTION_REFRESH_EVENT";

    /**
     * Runs before each test. The stub gateway comes up first so that the app started inside
     * toggle(true) can reach it, and uploads stay allowed unless a test writes the toggle again.
     */
    @Before
    public void gatewayAndToggle() throws Exception {
        StubServers.start("security");
        toggle(true);
    }

    /** The upload toggle in Apollo's cache, as an earlier start left it; then the app's start. */
    private static void toggle(boolean allow) {
        // commit() writes the toggle synchronously before Page.startApp(), so the cached config is
        // already on disk when the app reads it; toggle(false) stores allow as false under the
        // upload key.
        RuntimeEnvironment.getApplication().getSharedPreferences("apollo_toggles", Context.MODE_PRIVATE).edit()
                .putString("energy_config", "{\"wsg_fingerprint_passport_token_upload\":{\"allow\":" + allow + "}}").commit();
        Page.startApp();
    }

    /**
     * Extras come as key, value pairs: refresh("token","At_9c2e","type","refresh") adds two
     * extras, and an odd count throws ArrayIndexOutOfBoundsException when it reads the value for
     * the last key.
     */
    private static void refresh(String... extras) {
        Intent intent = new Intent(ACTION);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast, so the receiver has run when this
        // returns; the delayed upload still waits until looper time is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's time pass, a second at a time, until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 300 rounds, which is up to 300 seconds of app time. Each round moves the
        // looper clock one second and sleeps 20 ms of real time so background work can finish. If
        // the condition still fails, the assertion ends the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the first logged message whose text contains "event":"<name>", or null when none
     * matches; earlier logs stay in the list until ShadowLog.clear().
     */
    private static String omegaEvent(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("\"event\":\"" + event + "\"")) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void aRefreshSendsTheDeviceDataAndTokenToTheGatewayAfterFiveSeconds() throws Exception {
        refresh("token", "At_9c2e", "type", "refresh", "appid", "120001");
        // At 4.9 seconds of app time, just under the five-second delay, nothing may have been
        // sent, even after 300 ms of real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        Thread.sleep(300);
        assertTrue(SecurityServer.refreshes().isEmpty());

        // Past the delay the record arrives. Its fields carry the token, type and appid extras as
        // passport_token, token_refresh_type and appid, and data is a nested JSON string.
        until(() -> SecurityServer.refreshes().size() == 1);
        JSONObject record = SecurityServer.refreshes().get(0);
        assertEquals("At_9c2e", record.getString("passport_token"));
        assertEquals("refresh", record.getString("token_refresh_type"));
        assertEquals("120001", record.getString("appid"));
        assertEquals("dmui_sessionid", new JSONObject(record.getString("data")).getString("key"));
        // After a further 30 seconds of app time the count must still be one, so the upload does
        // not repeat, and no exception event may have been logged.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, SecurityServer.refreshes().size());
        assertNull(omegaEvent("tech_wsg_passport_token_refresh_exception"));
    }

    @Test
    public void aFailingHostIsAskedThreeTimesMoreThenTheFailureIsReported() throws Exception {
        // A local server on a free port counts each request and answers 500 with no body (length
        // -1).
        AtomicInteger requests = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        String hosts = System.getProperty("epower.hosts");
        // Puts a mapping from the gateway host to the failing server ahead of the existing host
        // list; the finally block restores the old value.
        System.setProperty("epower.hosts", "security.vendor.example=http://127.0.0.1:" + failing.getAddress().getPort() + "," + hosts);
        try {
            refresh("token", "At_9c2e", "type", "refresh", "appid", "120001");
            until(() -> omegaEvent("tech_wsg_passport_token_refresh_exception") != null);
            // Four requests means the first attempt plus three retries, after which the failure
            // event carries HTTP code 500 and API code 0.
            assertEquals(4, requests.get());
            assertTrue(omegaEvent("tech_wsg_passport_token_refresh_exception").contains("httpcode:500,apicode:0"));
        } finally {
            System.setProperty("epower.hosts", hosts);
            failing.stop(0);
        }
    }

    @Test
    public void aMissingFieldIsReportedAndAnOffToggleIgnoresTheRefresh() throws Exception {
        // With no appid extra, the exception event reports code 1 with the token masked as *** and
        // the missing appid as null, and the token text itself must not appear in the log.
        refresh("token", "At_9c2e", "type", "refresh");
        String event = omegaEvent("tech_wsg_passport_token_refresh_exception");
        assertTrue(event, event.contains("\"code\":1") && event.contains("Empty:***&refresh&null"));
        assertFalse(event, event.contains("At_9c2e"));

        // Clearing the log and noting the record count lets the second half check only what
        // happens with the toggle off.
        ShadowLog.clear();
        int recorded = SecurityServer.refreshes().size();
        // With the toggle off and the app restarted, neither an incomplete nor a complete refresh
        // may log an exception or add a record, even after 30 seconds of app time.
        toggle(false);
        refresh("token", "At_9c2e", "type", "refresh");
        refresh("token", "At_9c2e", "type", "refresh", "appid", "120001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        assertNull(omegaEvent("tech_wsg_passport_token_refresh_exception"));
        assertEquals(recorded, SecurityServer.refreshes().size());
    }
}
