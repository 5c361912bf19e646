package com.jalnomex.android.utils;

import java.util.Locale;

/** Texts the older screens build. */
public final class AppStringUtils {

    private AppStringUtils() {}

    /** The device's locale, e.g. "en_US", as the web pages take it. */
    public static String getLocale() {
        return LocaleProvider.getLocale();
    }

    /** A server value such as "extra_care" as a label: "Extra care". */
    public static String toDisplayString(String value) {
        // Null and "" both give "". The substring below needs at least one character.
        if (value == null || value.isEmpty()) {
            return "";
        }
        String text = value.replace('_', ' ');
        // Only the first character changes case; Locale.ROOT keeps the device language's case
        // rules out of it.
        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
    }
}
