/*
 * Adds app, network, proxy, VPN, IP-stack and push-connection details to each network-event map
 * passed to omgNp, then hands the map to MASSDK for upload. The static init creates the shared
 * PhoneState and NetworkStateManager once. Until init runs, omgNp still reports, but without the
 * app-state and network fields. Push details depend on PushListener having seen a connection.
 */
package com.didiglobal.carrot.omg;

import android.content.Context;
import android.text.TextUtils;

import com.didi.sdk.push.PushClient;
import com.didichuxing.mas.sdk.quality.init.MASSDK;
import com.didiglobal.carrot.trans.PushListener;
import com.didiglobal.carrot.util.IPStackUtil;
import com.didiglobal.carrot.util.Logger;
import com.didiglobal.carrot.util.NetworkStateManager;
import com.didiglobal.carrot.util.PhoneState;
import com.didiglobal.rabbit.bridge.OmegaSender;
import com.didiglobal.rabbit.stat.TransCall;

import java.util.HashMap;

public class OmegaSenderImpl extends OmegaSender {

    /**
     * Shared by all instances and set only by init; while null, the matching fields are skipped.
     */
    private static NetworkStateManager networkState = null;

    private static PhoneState phoneState = null;

    /**
     * Synchronized and null-checked, so repeated or concurrent calls keep the first instances and
     * ignore later contexts.
     */
    public static synchronized void init(Context context) {
        if (phoneState == null) {
            phoneState = new PhoneState(context);
        }
        if (networkState == null) {
            networkState = new NetworkStateManager(context);
        }
    }

    @Override
    public void omgNp(HashMap<String, Object> map) {

        // A null or empty map is dropped without logging or tracking.
        if (map != null && !map.isEmpty()) {

            // Any throw while adding fields is swallowed, so the map is still tracked with
            // whichever keys were added before it.
            try {
                if (phoneState != null) {
                    map.put("appState", phoneState.getAppState());
                    if (phoneState.inBackground()) {
                        map.put("bkgDur", phoneState.getBackgroundDuration());
                    }
                }

                if (networkState != null) {
                    // Data-connection and operator-service states are recorded only when Wi-Fi is
                    // not available.
                    if (!networkState.isWifiAvailable()) {
                        map.put("dcs", networkState.getDataConnectionState());
                        map.put("oss", networkState.getOperatorServiceState());
                    }

                    String proxyStr = networkState.getHttpProxyInfo();
                    if (!TextUtils.isEmpty(proxyStr)) {
                        map.put("proxy", proxyStr);
                    }

                    String vpnStr = networkState.getVpnInfo();
                    if (!TextUtils.isEmpty(vpnStr)) {
                        map.put("vpn", vpnStr);
                    }
                }

                map.put("ipStack", IPStackUtil.ipStackStr());
                map.put("cfg", "Carrot");
                // Before the first push connection, pushStat is set to -2 and no transAddr is
                // added.
                if (PushListener.connectInited()) {
                    Object stateObj = map.get("llstate");
                    if (stateObj instanceof Integer) {
                        int state = (int) stateObj;
                        // The push connect address is added only when llstate holds the success or
                        // failed trans value. On failure, pushStat is 1 if the client is still
                        // connected and -1 if not.
                        if (state == TransCall.TransState.success_trans.value()
                                || state == TransCall.TransState.failed_trans.value()) {
                            PushClient pushClient = PushClient.getClient();
                            map.put("transAddr", pushClient.getConnectIp() + ":" + pushClient.getConnectPort());
                            if (state == TransCall.TransState.failed_trans.value()) {
                                map.put("pushStat", pushClient.isConnected() ? 1 : -1);
                            }
                        }
                    }
                } else {
                    map.put("pushStat", -2);
                }


            } catch (Throwable e) {
            }
            Logger.i("OmegaSender", "网络埋点回调已经执行！！");
            // A throw from MASSDK is caught and logged, so omgNp never passes a tracking error to
            // its caller.
            try {
                MASSDK.trackHttpTransactionEvent(map);
            } catch (Throwable e) {
                Logger.i("OmegaSender", "请务必接入MASSDK，不然埋点上传失败");
            }
        }
    }
}
