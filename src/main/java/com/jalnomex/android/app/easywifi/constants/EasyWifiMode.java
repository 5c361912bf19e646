package com.jalnomex.android.app.easywifi.constants;

/** What the easy Wi-Fi flow does with the robot on its access point. */
public final class EasyWifiMode {
    /** A new robot: home network, name and owner are sent, then it is linked to the account. */
    public static final String EASY_WIFI = "EASY_WIFI";
    /** A robot the account already has: only a further network is sent to it. */
    public static final String ADD_WIFI = "ADD_WIFI";

    /**
     * Holds constants only, and the private constructor keeps it from being made.
     */
    private EasyWifiMode() {}
}
