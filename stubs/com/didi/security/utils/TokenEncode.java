package com.didi.security.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in (stubs/, see README) for the security SDK's token cipher. The cipher and its key live
 * in the SDK's native core, which is not here, so the text is only Base64-wrapped for transport.
 */
public final class TokenEncode {

    private TokenEncode() {
    }

    public static String encryptExtra(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
