/*
 * Encrypts a string with a symmetric cipher and returns the result as Base64 text. The cipher
 * transformation, IV, key text and key algorithm name are XOR-masked slices of one shared short
 * table, each read back by decodeChars with its own offset, length and mask. En runs buildKey,
 * getCipher, initCipher, doFinal and toBase64 in that order. The rethrow helper lets checked
 * exceptions escape these helpers unchecked, and En turns any failure into null.
 */
package com.didi.security;

import android.util.Base64;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DDSec {
    public static int state = 0;

    /**
     * Slices by offset: 1–20 transformation, 21–36 IV, 38–44 key text, 45–47 algorithm name, 49–64
     * I, 65–71 K.
     */
    private static final short[] data = {159, -1040, -1036, -1054, -1122, -1038, -1037, -1038, -1122, -1055, -1030, -1038, -1054, -1148, -1055, -1072, -1067, -1067, -1064, -1057, -1066, -1151, -1152, -1151, -1149, -1151, -1150, -1151, -1147, -1151, -1148, -1151, -1145, -1151, -1146, -1151, -1143, 4709, -15247, -15247, -15258, -15280, -15274, -15248, -15269, -15244, -15248, -15258, 1673, -19184, -19183, -19184, -19182, -19184, -19181, -19184, -19180, -19184, -19179, -19184, -19178, -19184, -19177, -19184, -19176, -19100, -19100, -19085, -19131, -19133, -19099, -19122};

    public static final String I;
    public static final String K;

    static {
        // XOR mask of the encoded constants I and K
        int mask = 46368;
        // Both constants are decoded once, at class load, with one shared mask.
        I = decodeChars(data, 49, 16, mask);
        K = decodeChars(data, 65, 7, mask);
    }

    /**
     * Callers must treat a null result as failure, including a null s, whose NullPointerException
     * is caught as a Throwable.
     */
    public static String En(String s) {
        // XOR mask of the encoded transformation and IV
        int mask = 64433;
        try {
            SecretKeySpec spec = buildKey();
            Cipher cipher = getCipher(decodeChars(data, 1, 20, mask));
            initCipher(cipher, Cipher.ENCRYPT_MODE, spec,
                    new IvParameterSpec(toBytes(decodeChars(data, 21, 16, mask))));
            // NO_WRAP keeps the Base64 output free of line breaks.
            return toBase64(doFinal(cipher, toBytes(s)), Base64.NO_WRAP);
        } catch (Throwable e) {
            return null;
        }
    }

    public static SecretKeySpec getKey() throws Exception {
        // XOR mask of the encoded key text and algorithm name
        int mask = 50229;
        byte[] raw = toBytes(decodeChars(data, 38, 7, mask));
        // The key is always 16 bytes: if raw has 7 bytes, indexes 0–6 are copied and 7–15 stay
        // zero, while a raw longer than 16 is cut off.
        byte[] keyBytes = new byte[16];
        // Copy at most 16 bytes; the rest stays zero
        for (int i = 0; i < raw.length && i < keyBytes.length; i++) {
            keyBytes[i] = raw[i];
        }
        return new SecretKeySpec(keyBytes, decodeChars(data, 45, 3, mask));
    }

    /**
     * Each short is XORed with key and narrowed to a char, so offset 21 and length 16 read src[21]
     * through src[36]; running past src.length throws ArrayIndexOutOfBoundsException.
     */
    public static String decodeChars(short[] src, int offset, int length, int key) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (src[offset + i] ^ key);
        }
        return new String(out);
    }

    public static Cipher getCipher(Object name) {
        try {
            // A lookup failure such as NoSuchAlgorithmException reaches the caller unchanged
            // through rethrow.
            return Cipher.getInstance((String) name);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static boolean alwaysFalse() {
        return false;
    }

    public static void initCipher(Object cipher, int mode, Object key, Object params) {
        try {
            ((Cipher) cipher).init(mode, (Key) key, (AlgorithmParameterSpec) params);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Uses the platform default charset, so the bytes depend on that setting.
     */
    public static byte[] toBytes(Object string) {
        return ((String) string).getBytes();
    }

    public static byte[] doFinal(Object cipher, Object input) {
        try {
            return ((Cipher) cipher).doFinal((byte[]) input);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Lets getKey's checked Exception pass up without a throws clause.
     */
    public static SecretKeySpec buildKey() {
        try {
            return getKey();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static String toBase64(Object bytes, int flags) {
        return Base64.encodeToString((byte[]) bytes, flags);
    }

    /**
     * These thin wrappers throw NullPointerException when obj or obj1 is null.
     */
    public static String toStr(Object obj) {
        return obj.toString();
    }

    public static boolean equalsStr(Object obj1, Object obj2) {
        return obj1.equals(obj2);
    }

    public static int hashOf(Object obj) {
        return obj.hashCode();
    }

    public static Class classOf(Object obj) {
        return obj.getClass();
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Returning RuntimeException lets callers write throw rethrow(thrown), so the compiler
        // treats the catch branch as ending.
        throw (T) thrown;
    }

}
