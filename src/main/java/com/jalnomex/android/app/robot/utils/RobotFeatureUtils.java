package com.jalnomex.android.app.robot.utils;

import java.util.Map;

/** What a robot offers, from the services (name to version) its last state lists. */
public final class RobotFeatureUtils {

    private RobotFeatureUtils() {}

    /** The state lists services at all; a robot that could not say has none. */
    public static boolean hasAvailableServices(Map<String, String> services) {
        return services != null && !services.isEmpty();
    }

    /**
     * Only the key's presence counts; the version listed for it is never read.
     */
    public static boolean supportsGeneralInfo(Map<String, String> services) {
        return services != null && services.containsKey("generalInfo");
    }

    /** A robot that reports a setup version (as a robot in setup mode does) supports the feature. */
    public static boolean isFeatureSupported(String feature, String version) {
        return version != null && !version.isEmpty();
    }
}
