/*
 * Holds mutable static settings for login networking: passport base URLs for debug, pre-release
 * and release, the bank real-name page URLs, and the packet-capture-prevention flag that
 * LoginCATransporter reads.
 */
package com.didi.unifylogin.base.net;

public class LoginNetConstants {
    /**
     * Package-private and non-final; the setters below overwrite these, so readers see whatever
     * value was set last.
     */
    static String DEBUG_PASSPORT_URL = "https://passport-test.example";
    static String PRE_PASSPORT_URL = "https://prepassport.example";
    static String RELEASE_PASSPORT_URL = "https://epassport.example";
    public static String DEBUG_FOUR_ELEMENTS_URL = "https://fetest.example/pages/auth-bank-realname/index.html";
    public static String RELEASE_FOUR_ELEMENTS_URL = "https://page.example/general/pages/auth-bank-realname/index.html";


    /**
     * 是否防抓包
     */
    private static boolean enablePacketCapturePrevention;

    public static boolean isEnablePacketCapturePrevention() {
        return enablePacketCapturePrevention;
    }

    public static void setEnablePacketCapturePrevention(boolean enablePacketCapturePrevention) {
        LoginNetConstants.enablePacketCapturePrevention = enablePacketCapturePrevention;
    }

    public static void setDebugPassportUrl(String url) {
        DEBUG_PASSPORT_URL = url;
    }

    public static void setReleasePassportUrl(String url) {
        RELEASE_PASSPORT_URL = url;
    }

    public static void setPrePassportUrl(String url) {
        PRE_PASSPORT_URL = url;
    }
}
