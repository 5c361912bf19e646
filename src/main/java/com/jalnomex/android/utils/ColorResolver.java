package com.jalnomex.android.utils;

import android.graphics.Color;

/** Colours given as text by the servers. */
public final class ColorResolver {
    public static final ColorResolver INSTANCE = new ColorResolver();

    private ColorResolver() {}

    /** "#RRGGBB" or "#AARRGGBB" as a colour int; black when the text is missing or not a colour. */
    public int resolve(String color) {
        if (color == null) {
            return Color.BLACK;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
