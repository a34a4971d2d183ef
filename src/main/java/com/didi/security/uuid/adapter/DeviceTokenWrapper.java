/*
 * Holds one process-wide wrapper around DeviceTokenManager2. Its first init installs an Apollo
 * callback whose switches always return true, and getSessionId forwards to the manager.
 */
package com.didi.security.uuid.adapter;

import android.content.Context;

import com.didi.security.uuid.ApolloCallBack;
import com.didi.security.uuid.newtoken.DeviceTokenManager2;

public class DeviceTokenWrapper {

    private DeviceTokenManager2 manager2;

    public static final String WAF_BLOCK_501 = "pub_tech_native_waf_block_501_bt";

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance once without explicit locking.
     */
    private static class SigletonInstance {
        private static final DeviceTokenWrapper INSTANCE = new DeviceTokenWrapper();
    }

    public static DeviceTokenWrapper getInstance() {
        return SigletonInstance.INSTANCE;
    }

    /**
     * The context is not used; this just delegates to init().
     */
    public synchronized void init(Context context) {
        init();
    }

    public synchronized void init() {
        // Only the first init that obtains a manager installs the callback; later calls do nothing
        // because manager2 is already set.
        if (manager2 == null) {
            manager2 = DeviceTokenManager2.getInstance();
            if (manager2 != null) {
                initApolloUpload2();
            }
        }
    }

    private void initApolloUpload2() {
        manager2.setApolloCallBack(new ApolloCallBack() {
            @Override
            public boolean isDeviceTokenUploadOn() {
                return true;
            }

            @Override
            public boolean isOn() {
                return true;
            }
        });


    }

    public String getDeviceId() {
        return "";
    }

    public String getSessionId() {

        // Before init, or if no manager was obtained, this returns "" rather than null.
        if (manager2 != null) {
            return manager2.getSessionId();
        }

        return "";

    }
}
