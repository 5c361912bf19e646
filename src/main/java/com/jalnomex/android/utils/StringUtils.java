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

    /** The text with each word's first letter in upper case, as titles show it. */
    public String toDisplayTitle(String text) {
        StringBuilder title = new StringBuilder(text);
        for (int i = 0; i < title.length(); i++) {
            if (i == 0 || Character.isWhitespace(title.charAt(i - 1))) title.setCharAt(i, Character.toUpperCase(title.charAt(i)));
        }
        return title.toString();
    }
}
