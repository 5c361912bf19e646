package com.jalnomex.android.app.robot.utils;

/** Firmware versions: dotted numbers such as "4.5.3". */
public final class VersionUtils {

    private VersionUtils() {}

    /**
     * Below 0 when a is older than b, 0 when equal, above 0 when newer; parts compare as numbers,
     * a missing part counts as 0, and a null or empty version is older than any other.
     */
    public static int compare(String a, String b) {
        if (a == null || a.isEmpty() || b == null || b.isEmpty()) {
            // Boolean.compare puts false before true, so two missing versions compare equal and a
            // missing one sorts below a present one.
            return Boolean.compare(a != null && !a.isEmpty(), b != null && !b.isEmpty());
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Runs to the longer version's length, so "4.5" equals "4.5.0", and parts compare as
        // numbers, so "4.10" is newer than "4.9".
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        try {
            // Cuts at the first non-digit, so "3-beta" reads 3; a part starting with a letter, or
            // too large for int, becomes 0.
            return Integer.parseInt(parts[i].replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
