package com.didi.unifylogin.utils;

import android.content.Context;
import android.util.Base64;

import com.didi.unifylogin.base.net.LoginNet;

import javax.crypto.Cipher;

/** Stand-in (stubs/, see README) for the login SDK: encrypts a value with the sign-in service's public key (RSA). */
public final class RsaEncryptUtil {

    private RsaEncryptUtil() {
    }

    public static String getRSAData(Context context, String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, LoginNet.publicKey());
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LoginLog.write("RsaEncryptUtil", "encrypt failed: " + e);
            return "";
        }
    }
}
