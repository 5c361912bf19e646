package com.jalnomex.android.domain.robot.models;

import com.jalnomex.android.app.easywifi.constants.EasyWifiMode;

/**
 * The setup protocol versions a robot on its access point reports, and the serial of the robot
 * set up last. Callable as RobotIdStore.x(), INSTANCE.x() and Companion.x().
 */
public final class RobotIdStore {
    public static final RobotIdStore INSTANCE = new RobotIdStore();
    public static final RobotIdStore Companion = INSTANCE;

    /**
     * Static: one serial for the whole process, null until setSerial is first called, and replaced
     * by each later call.
     */
    private static String serial;

    private RobotIdStore() {}

    /** Takes the home network, the owner and the name. */
    public static String getBaseVersion() {
        // The same id as getDefaultConfigId, "basic-1", so changing that method changes this one
        // too.
        return getDefaultConfigId();
    }

    public static String getDefaultMode() {
        return EasyWifiMode.EASY_WIFI;
    }

    public static String getLegacyConfigId() {
        return "basic-0";
    }

    public static String getDefaultConfigId() {
        return "basic-1";
    }

    /** Also takes the servers' addresses and the time zone. */
    public static String getServerConfigId() {
        return "basic-2";
    }

    /** As the server configuration, and reports its progress step by step while it connects. */
    public static String getAdvanced3Id() {
        return "advanced-3";
    }

    public static void setSerial(String robotSerial) {
        serial = robotSerial;
    }
}
