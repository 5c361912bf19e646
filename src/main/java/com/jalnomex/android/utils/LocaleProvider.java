package com.jalnomex.android.utils;

import java.util.Locale;

/** The device's current locale, as the web pages and the account take it. */
public final class LocaleProvider {
    public static final LocaleProvider INSTANCE = new LocaleProvider();

    private LocaleProvider() {}

    /** Language and country, e.g. "en_US". */
    public static String getLocale() {
        // Locale.toString gives "en_US". A locale with a script or variant adds more, e.g.
        // "zh_CN_#Hans".
        return Locale.getDefault().toString();
    }

    /** The language alone, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
