package com.jalnomex.android.utils;

/** Checks on texts. */
public final class StringUtils {
    public static final StringUtils INSTANCE = new StringUtils();

    private StringUtils() {}

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
