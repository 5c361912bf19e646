/*
 * Reads the screen width in pixels and converts between density-independent pixels and pixels with
 * the display density of the given context.
 */
package com.jalnomex.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size and density conversions. */
public final class DisplayUtils {
    public static final DisplayUtils INSTANCE = new DisplayUtils();

    private DisplayUtils() {}

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 3 dp at density 2.625 is 7.875, which gives 8.
        return Math.round(dp * metrics.density);
    }

    public static int pxToDp(Context context, int px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Float division, then rounding: 8 px at density 2.625 is about 3.05, which gives 3.
        return Math.round(px / metrics.density);
    }
}
