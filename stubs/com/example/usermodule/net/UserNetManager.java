package com.example.usermodule.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Lechange user module's account calls (stubs/, see README): they ask the
 * Lechange open-API server, which this build does not reach, so each call reports an error on
 * the main thread.
 */
public final class UserNetManager {

    private static final UserNetManager INSTANCE = new UserNetManager();

    private final Handler mMain = new Handler(Looper.getMainLooper());

    private UserNetManager() {
    }

    public static UserNetManager getInstance() {
        return INSTANCE;
    }

    /** The openid of a Lechange account. */
    public void getOpenIdByAccount(String account, IUserDataCallBack callBack) {
        unreachable("getOpenIdByAccount", callBack);
    }

    /** The sub-account token of an openid. */
    public void subAccountToken(String openId, IUserDataCallBack callBack) {
        unreachable("subAccountToken", callBack);
    }

    private void unreachable(String call, IUserDataCallBack callBack) {
        mMain.post(() -> callBack.onError(new IllegalStateException(call + ": the Lechange open-API server is not reachable from this build")));
    }
}
