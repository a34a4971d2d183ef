package com.didi.security.wireless;

import java.util.UUID;

import stub.StubHosts;

/**
 * Stand-in (stubs/, see README) for the security SDK's native core (its JNI class). The core is a
 * device-side library that is not rebuilt here: it names the SDK's host (through StubHosts, so a
 * run can point it at this machine), gives this process's request id, and keeps the session id the
 * server returned. It holds no downgrade config, so the device token is never downgraded.
 */
public final class SecurityLib {

    private static final String HOST = "https://security.vendor.example/";
    private static final String RID = UUID.randomUUID().toString();
    private static volatile String sServerSessionId = "";

    private SecurityLib() {
    }

    public static String nativeGetHost() {
        return StubHosts.rewrite(HOST);
    }

    public static String nativeGetRid() {
        return RID;
    }

    public static boolean isDeviceTokenDowngrade() {
        return false;
    }

    /** The core's state after a failed native call; this stand-in's calls do not fail. */
    public static void changNoInitState() {
    }

    public static String nativeGetSessionId() {
        return sServerSessionId;
    }

    public static void nativeSetServerSessionId(String sessionId) {
        sServerSessionId = sessionId == null ? "" : sessionId;
    }

    /** Hands the ids to the core's collector; this stand-in has none. */
    public static void nativeUpdate2(String a, String b, String c, String sessionId) {
    }
}
