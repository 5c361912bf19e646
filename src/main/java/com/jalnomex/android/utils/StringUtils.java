package com.jalnomex.android.utils;

/** Checks on texts. */
public final class StringUtils {
    public static final StringUtils INSTANCE = new StringUtils();

    private StringUtils() {}

    /** True for null and for "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** The length in characters as a reader counts them (code points), 0 for null. */
    public static int lengthOf(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length());
    }
}
