package com.jalnomex.android.network.http;

/** Names and values the older screens put in robot commands. */
public final class ApiConstants {
    // The IEC test's cleaning mode switch.
    public static final int CLEANING_MODE_ON = 1;
    /**
     * Ints, so they go into commands as JSON numbers, not strings.
     */
    public static final int CLEANING_MODE_OFF = 0;

    // The IEC test's parameters.
    public static final String PARAM_CLEANING_MODE = "mode";
    /**
     * Names as the robot reads them; renaming one changes the command sent.
     */
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_DISTANCE = "distance";
    public static final String PARAM_CARPET = "carpet";

    /** The firmware update command; the placeholders are replaced by the release's values. */
    public static final String OTA_UPDATE_COMMAND = "{\"command\":\"startSoftwareUpdate\",\"params\":"
            + "{\"version\":\"VERSION_PLACEHOLDER\",\"url\":\"URL_PLACEHOLDER\",\"filesize\":SIZE_PLACEHOLDER}}";

    private ApiConstants() {}
}
