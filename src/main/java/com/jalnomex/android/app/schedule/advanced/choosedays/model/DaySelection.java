/*
 * Holds the choose-days rows in final fields. Each row carries the id the presenter gave it,
 * whether it is picked, and the text to show, and the presenter builds a new object for each
 * redraw.
 */
package com.jalnomex.android.app.schedule.advanced.choosedays.model;

import java.util.List;

/** The rows of the choose-days screen. */
public class DaySelection {
    public final List<DayItem> items;

    public DaySelection(List<DayItem> items) {
        this.items = items;
    }

    public static class DayItem {
        public final int dayId;
        public final boolean selected;
        public final String label;

        public DayItem(int dayId, boolean selected, String label) {
            this.dayId = dayId;
            this.selected = selected;
            this.label = label;
        }
    }
}
