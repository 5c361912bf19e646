package com.jalnomex.android.utils;

import android.preference.PreferenceManager;

import com.jalnomex.android.NeatoApplication;

/** The area unit chosen in the settings ("units": metric or imperial). */
public final class AreaUnitHelper {
    private AreaUnitHelper() {}

    public static boolean isImperial() {
        // An unset value or any other value counts as metric. Only "imperial" switches the unit.
        return "imperial".equals(PreferenceManager.getDefaultSharedPreferences(NeatoApplication.getAppContext())
                .getString("units", "metric"));
    }

    /** The unit's label, shown after areas. */
    public static String unit() {
        return isImperial() ? "ft²" : "m²";
    }
}
