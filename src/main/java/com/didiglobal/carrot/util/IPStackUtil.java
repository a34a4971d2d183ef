/*
 * Reports the device IP stack detected by the push client as a code, a label or an IPv6 check. All
 * three give the unknown result until PushListener has seen a connection.
 */
package com.didiglobal.carrot.util;

import com.didi.sdk.push.PushClient;
import com.didiglobal.carrot.trans.PushListener;

public class IPStackUtil {
    public static int ipStack() {
        // Gives -1 both before the first push connection and when detection throws, and ipStackStr
        // maps -1 to Unknown.
        if (!PushListener.connectInited()) return -1;
        try {
            return PushClient.getClient().localIPStackDetect();
        } catch (Throwable t) {
        }
        return -1;
    }

    public static String ipStackStr() {
        String nameStr = "Unknown";
        switch (ipStack()) {
            case 0:
                nameStr = "None";
                break;
            case 1:
                nameStr = "IPv4";
                break;
            case 2:
                nameStr = "IPv6";
                break;
            case 3:
                nameStr = "Dual";
                break;
            default:
                break;
        }
        return nameStr;
    }

    public static boolean supportIpv6() {
        int stack = ipStack();
        // True only for codes 2 and 3, which ipStackStr labels IPv6 and Dual.
        return stack == 2 || stack == 3;
    }
}
