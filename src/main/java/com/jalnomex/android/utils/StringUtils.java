package com.jalnomex.android.utils;

/** Checks on texts. */
public final class StringUtils {
    public static final StringUtils INSTANCE = new StringUtils();

    private StringUtils() {}

    /** True for null and for "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Same rule as isEmpty: null and "" both count as empty.
     */
    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** The text with each word's first letter in upper case, as titles show it. */
    public String toDisplayTitle(String text) {
        // The text must not be null: StringBuilder rejects it, unlike isEmpty and lengthOf.
        StringBuilder title = new StringBuilder(text);
        for (int i = 0; i < title.length(); i++) {
            // A letter after any whitespace is raised and the rest keep their case: "deep clean"
            // becomes "Deep Clean".
            if (i == 0 || Character.isWhitespace(title.charAt(i - 1))) title.setCharAt(i, Character.toUpperCase(title.charAt(i)));
        }
        return title.toString();
    }

    /** The length in characters as a reader counts them (code points), 0 for null. */
    public static int lengthOf(String text) {
        // Counts code points, not chars: a character outside the BMP counts once where length()
        // counts 2.
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    /** A server address as a robot takes it: host and port, without the scheme. */
    public static String formatServerUrl(String url) {
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "");
    }

    /** The address without surrounding blanks and trailing slashes. */
    public static String normalizeUrl(String url) {
        // Blanks are trimmed first so that trailing slashes are at the end: " host// " becomes
        // "host".
        return url.trim().replaceAll("/+$", "");
    }
}
