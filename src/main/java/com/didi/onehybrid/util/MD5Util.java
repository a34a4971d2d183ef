/*
 * Hashes text to a 32-character lower-case hex MD5 string.
 */
package com.didi.onehybrid.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class MD5Util {

    private MD5Util() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, or null if hashing fails.
     */
    public static String md5(String text) {
        // Null text returns null rather than throwing.
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. Masking with 0xF keeps a
                // negative byte such as -1 from sign-extending, so it gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
