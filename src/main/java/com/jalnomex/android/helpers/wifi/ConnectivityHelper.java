package com.jalnomex.android.helpers.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.helpers.preferences.PreferenceStore;

import java.util.Locale;

/**
 * The phone's Wi-Fi and network state, and joining and leaving networks. A robot in setup mode
 * opens an access point named after the vendor, "<vendor>-xxxx".
 */
public final class ConnectivityHelper {
    public static final ConnectivityHelper INSTANCE = new ConnectivityHelper();

    private static final String SECURITY_PASSWORD = "PSK";
    private static final String SECURITY_OPEN = "OPEN";

    private ConnectivityHelper() {}

    /** The joined Wi-Fi network's name without quotes, or null when there is none. */
    public static String getCurrentSsid(Context context) {
        WifiInfo info = wifi(context).getConnectionInfo();
        String ssid = info != null ? info.getSSID() : null;
        // The platform gives UNKNOWN_SSID when it cannot name the joined network; that counts as
        // none.
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return null;
        }
        // Names that decode as UTF-8 come back quoted: "\"Home\"" gives Home.
        return ssid.replace("\"", "");
    }

    /** The phone's IPv4 address on the joined Wi-Fi network, or "" when it has none. */
    public static String getIpAddress(Context context) {
        WifiInfo info = wifi(context).getConnectionInfo();
        // 0 is the platform's value when there is no address.
        int ip = info != null ? info.getIpAddress() : 0;
        if (ip == 0) {
            return "";
        }
        // The int holds the address low byte first: 0x0101A8C0 gives 192.168.1.1. Locale.ROOT
        // keeps the digits ASCII.
        return String.format(Locale.ROOT, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    public static boolean isRobotApSsid(String ssid) {
        // Case and quotes are ignored: for vendor name "Ab", "\"AB-12\"" matches; a null ssid
        // never does.
        String prefix = NeatoApplication.Companion.getVendorName().toLowerCase(Locale.ROOT) + "-";
        return ssid != null && ssid.replace("\"", "").toLowerCase(Locale.ROOT).startsWith(prefix);
    }

    /** Whether the phone's active network is connected. */
    public static boolean isConnected() {
        NetworkInfo info = connectivity(NeatoApplication.getAppContext()).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Network network) {
        NetworkInfo info = connectivity(NeatoApplication.getAppContext()).getNetworkInfo(network);
        return info != null && info.isConnected();
    }

    /**
     * null when the phone has no active network.
     */
    public static Network getCurrentNetwork(Context context) {
        return connectivity(context).getActiveNetwork();
    }

    /** Whether the phone's active network is a Wi-Fi network. */
    public static boolean isWifiConnection() {
        NetworkInfo info = connectivity(NeatoApplication.getAppContext()).getActiveNetworkInfo();
        // Checks only the type, not whether the network is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The id of the joined Wi-Fi network in the phone's list of networks, -1 when none. */
    public static int getNetworkId(Context context) {
        WifiInfo info = wifi(context).getConnectionInfo();
        return info != null ? info.getNetworkId() : -1;
    }

    public static boolean isWifiEnabled(Context context) {
        return wifi(context).isWifiEnabled();
    }

    public static void enableWifi(Context context) {
        // The platform's result is ignored; whether Wi-Fi came on shows only through
        // isWifiEnabled.
        wifi(context).setWifiEnabled(true);
    }

    /** Whether joining the scanned network takes a password. */
    public static String getSecurityType(ScanResult scanResult) {
        String capabilities = scanResult.capabilities != null ? scanResult.capabilities : "";
        // WEP, WPA personal (PSK) and WPA3 (SAE) count as password networks; a scan without
        // capabilities counts as open.
        return capabilities.contains("PSK") || capabilities.contains("WEP") || capabilities.contains("SAE")
                ? SECURITY_PASSWORD : SECURITY_OPEN;
    }

    /**
     * The value getSecurityType gives for networks that take a password.
     */
    public static String getPasswordSecurityType() {
        return SECURITY_PASSWORD;
    }

    /** Leaves the robot's access point: forgets it and joins the home network again. */
    public static void resetNetwork(Context context) {
        WifiManager wifiManager = wifi(context);
        // -1 marks no stored id, the same value the platform uses for none.
        int robotApId = PreferenceStore.getInt(context, "ROBOT_AP_NETWORK_ID", -1);
        if (robotApId != -1) {
            // The robot's network is forgotten first, so the reconnect below cannot join it again.
            wifiManager.removeNetwork(robotApId);
        }
        int homeId = PreferenceStore.getInt(context, "HOME_WIFI_NETWORK_ID", -1);
        if (homeId != -1) {
            // true also disables the other networks, so the phone goes for the home one.
            wifiManager.enableNetwork(homeId, true);
        }
        // Runs even with no home id, so the phone picks a network again.
        wifiManager.reconnect();
    }

    private static WifiManager wifi(Context context) {
        // Application context, so the Wi-Fi service holds no activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
