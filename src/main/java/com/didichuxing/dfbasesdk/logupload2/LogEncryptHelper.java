/*
 * Keeps one flag per log endpoint in the access_security_log preferences, keyed by
 * LogReporter2.getHostAndPath of the URL; setEncrypt stores 1 or -1, and isEncrypt is true only
 * for 1.
 */
package com.didichuxing.dfbasesdk.logupload2;

import com.didichuxing.dfbasesdk.AppContextHolder;
import com.didichuxing.dfbasesdk.utils.SPHelper;

/**
 * 记录 URL 是否需要传输加密后日志
 */
public class LogEncryptHelper {

    private static volatile SPHelper sharedPrefs;

    /**
     * 标记某个 URL 对应的日志是否加密传输
     */
    public static void setEncrypt(String urlStr, boolean useEncrypt) {
        //若 useEncrypt = true 则代表要加密传输
        getSp().put(LogReporter2.getHostAndPath(urlStr), useEncrypt ? 1 : -1)
                .apply();
    }

    /**
     * An unset key reads as the default 0, so it counts as unencrypted, the same as -1.
     */
    public static boolean isEncrypt(String urlStr) {
        // 强制转换
        int flag = (Integer) getSp().get(LogReporter2.getHostAndPath(urlStr), 0);
        // 若 flag = 1 则代表需要加密
        return 1 == flag;
    }

    private static SPHelper getSp() {
        // Double-checked locking; the volatile field lets other threads see the finished instance.
        if (null == sharedPrefs) {
            synchronized (LogEncryptHelper.class) {
                if (null == sharedPrefs) {
                    sharedPrefs = new SPHelper(AppContextHolder.getAppContext(), "access_security_log");
                }
            }
        }
        return sharedPrefs;
    }
}
