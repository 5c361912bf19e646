package com.jalnomex.android.helpers.wifi

import android.content.Context
import android.net.wifi.WifiManager

/** The phone's own Wi-Fi connection. */
object ConnectivityHelper {
    /** The SSID the phone's Wi-Fi is on, without quotes; null when it is on none or hides it. */
    @JvmStatic
    fun getCurrentSsid(context: Context): String? {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ssid = wifiManager.connectionInfo?.ssid
        if (ssid == null || ssid == WifiManager.UNKNOWN_SSID) return null
        return ssid.removeSurrounding("\"")
    }
}
