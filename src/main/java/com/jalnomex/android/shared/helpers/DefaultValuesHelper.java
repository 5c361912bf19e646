package com.jalnomex.android.shared.helpers;

/** Fixed values of the watch screens. */
public final class DefaultValuesHelper {
    // The charge limits of the battery icons, ascending: empty below the first, then orange,
    // yellow and green up to each of the others.
    private static final int[] BATTERY_LEVELS = {5, 20, 50, 100};

    /**
     * No instances; the class holds only static values.
     */
    private DefaultValuesHelper() {}

    public static int[] getBatteryLevels() {
        // The array itself is returned, so a change made by one caller is seen by every later
        // caller.
        return BATTERY_LEVELS;
    }
}
