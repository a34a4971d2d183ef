package com.mm.android.deviceaddmodule;

/**
 * Stand-in for the Lechange device SDK's engine (stubs/, see README): one per process
 * (newInstance returns it), keeping the tokens and the start parameters; it calls no Lechange
 * server.
 */
public final class LCDeviceEngine {

    private static final LCDeviceEngine INSTANCE = new LCDeviceEngine();

    public String openid;
    public String accessToken;

    private String subAccessToken;
    private CommonParam param;

    private LCDeviceEngine() {
    }

    public static LCDeviceEngine newInstance() {
        return INSTANCE;
    }

    public void init(CommonParam commonParam) throws Throwable {
        param = commonParam;
    }

    public void setSubAccessToken(String subAccessToken) {
        this.subAccessToken = subAccessToken;
    }

    /** The token the player pages play with. */
    public String getSubAccessToken() {
        return subAccessToken;
    }
}
