package com.jalnomex.android.utils;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.jalnomex.android.NeatoApplication;

/** Turns the colors the app gets into color ints. */
public final class ColorResolver {
    public static final ColorResolver INSTANCE = new ColorResolver();

    private ColorResolver() {}

    /** A color as the servers write it, e.g. "#3F51B5". */
    public static int resolve(String color) {
        return Color.parseColor(color);
    }

    /** A color resource of the app. */
    public static int resolve(int colorRes) {
        return ContextCompat.getColor(NeatoApplication.getAppContext(), colorRes);
    }
}
