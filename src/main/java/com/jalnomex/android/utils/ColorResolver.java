package com.jalnomex.android.utils;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.jalnomex.android.NeatoApplication;

/** Turns the colors the app gets into color ints. */
public final class ColorResolver {
    public static final ColorResolver INSTANCE = new ColorResolver();

    private ColorResolver() {}

    /** "#RRGGBB" or "#AARRGGBB" as the servers write it; black when missing or not a color. */
    public static int resolve(String color) {
        if (color == null) {
            return Color.BLACK;
        }
        try {
            // Unknown text throws IllegalArgumentException and falls back to black, just as null
            // does.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /** A color resource of the app. */
    public static int resolve(int colorRes) {
        // The argument must be a color resource id; ContextCompat reads it on every Android
        // version.
        return ContextCompat.getColor(NeatoApplication.getAppContext(), colorRes);
    }
}
