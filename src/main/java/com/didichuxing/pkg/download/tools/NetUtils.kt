/*
 * Names the current network for reports, from the active connection's type and, on mobile, its
 * radio subtype. A missing service, an unknown type or a denied permission all give "unknown".
 */
package com.didichuxing.pkg.download.tools

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

internal object NetUtils {

    /**
     * 当前网络："wifi"、"2g" / "3g" / "4g" / "5g"、"mobile"（制式未知）、"none"（未连接）或 "unknown"
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun getNetWorkState(context: Context): String {
        try {
            // If the connectivity service is missing or of another type, the safe cast gives null
            // and the result is unknown.
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return "unknown"
            val info = manager.activeNetworkInfo
            // No active connection, or one that is not yet connected, gives none.
            if (info == null || !info.isConnected) {
                return "none"
            }
            // Types other than Wi-Fi and mobile, such as Ethernet or Bluetooth, give unknown.
            return when (info.type) {
                ConnectivityManager.TYPE_WIFI -> "wifi"
                ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                    // Radio subtypes are grouped by generation. A subtype not listed here, the
                    // unknown subtype included, falls through to mobile.
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2g"
                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3g"
                    // IWLAN is grouped with LTE as 4g.
                    TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4g"
                    TelephonyManager.NETWORK_TYPE_NR -> "5g"
                    else -> "mobile"
                }
                else -> "unknown"
            }
        } catch (e: SecurityException) {
            // 未声明 ACCESS_NETWORK_STATE
            return "unknown"
        }
    }
}
