/*
 * Needs nothing beyond the used colours passed in, and it scans the fixed palette in order.
 */
package com.jalnomex.android.app.robot.persistentmaps.zones;

import android.graphics.Color;

import java.util.List;

/** Picks a new zone's colour: the first of the palette that no other zone has. */
public final class ZoneColorPicker {
    private static final int[] PALETTE = {
            Color.parseColor("#FF8F00"), Color.parseColor("#1565C0"), Color.parseColor("#2E7D32"),
            Color.parseColor("#AD1457"), Color.parseColor("#6A1B9A"), Color.parseColor("#00838F"),
            Color.parseColor("#C62828"), Color.parseColor("#4E342E")};

    private ZoneColorPicker() {
    }

    public static int pick(List<Integer> usedColors) {
        for (int color : PALETTE) {
            // contains boxes the int, so a colour matches by value.
            if (!usedColors.contains(color)) {
                return color;
            }
        }
        // When all eight are taken it cycles by count: eight used gives the first colour, nine the
        // second.
        return PALETTE[usedColors.size() % PALETTE.length];
    }
}
