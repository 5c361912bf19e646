package com.jalnomex.android.app.robot.preferences.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The robot settings screen's list: groups, each a title followed by its items. A position counts
 * the titles and items together, in order.
 */
public class SettingsList implements Serializable {
    public static final int GROUP_TYPE = 0;
    public static final int BOOLEAN_TYPE = 1;
    public static final int INTEGER_TYPE = 2;
    public static final int SELECT_TYPE = 3;
    public static final int NAVIGATE_TYPE = 4;

    /**
     * Kept in display order. Each group takes one position for its title and one for each item.
     */
    private final List<GroupItem> groups = new ArrayList<GroupItem>();

    public void clear() {
        groups.clear();
    }

    public void addGroup(GroupItem group, int index) {
        groups.add(index, group);
    }

    public int size() {
        int size = 0;
        for (GroupItem group : groups) {
            // E.g. groups of 2 and 3 items give 7 positions.
            size += 1 + group.items.size();
        }
        return size;
    }

    public GroupItem getGroup(int position) {
        // Throws ClassCastException if the position holds an item; getViewType tells which it is.
        return (GroupItem) find(position);
    }

    public SettingsItem getItem(int position) {
        return (SettingsItem) find(position);
    }

    public int getViewType(int position) {
        Object item = find(position);
        if (item instanceof GroupItem) {
            return GROUP_TYPE;
        } else if (item instanceof BooleanItem) {
            return BOOLEAN_TYPE;
        } else if (item instanceof IntegerItem) {
            return INTEGER_TYPE;
        } else if (item instanceof SelectItem) {
            return SELECT_TYPE;
        }
        // NavigateItem and any other SettingsItem subclass fall through to here.
        return NAVIGATE_TYPE;
    }

    /** The item with this key, case ignored, or null. */
    public SettingsItem findItem(String key) {
        for (GroupItem group : groups) {
            for (SettingsItem item : group.items) {
                // Items with a null key never match, and key itself must not be null.
                if (key.equalsIgnoreCase(item.key)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * With groups of 2 and 3 items: 0 is group one and 1–2 are its items; 3 is group two and 4–6
     * are its items; 7 and beyond throw.
     */
    private Object find(int position) {
        for (GroupItem group : groups) {
            if (position == 0) {
                return group;
            }
            if (position <= group.items.size()) {
                return group.items.get(position - 1);
            }
            position -= 1 + group.items.size();
        }
        // position here is what is left after every group was subtracted, not the one asked for.
        throw new IndexOutOfBoundsException("no item at " + position);
    }

    /** A row; key is the robot's name for the setting (null for rows that only navigate). */
    public static class SettingsItem implements Serializable {
        public String key;
        public boolean disabled;
        public int titleRes;
    }

    public static class GroupItem implements Serializable {
        public int titleRes;
        public final List<SettingsItem> items = new ArrayList<SettingsItem>();

        public GroupItem(int titleRes) {
            this.titleRes = titleRes;
        }

        public void add(SettingsItem item) {
            items.add(item);
        }
    }

    public static class BooleanItem extends SettingsItem {
        public boolean value;
    }

    /** A number from min to max in steps of step, shown with its unit. */
    public static class IntegerItem extends SettingsItem {
        public int value;
        public int min;
        public int max;
        public int step;
        public String unit = "";

        /** The nearest allowed value: within min and max, on a step from min. */
        public int clamp(int candidate) {
            // A step below 1 counts as 1. E.g. with min 10, max 60 and step 5, 23 gives 25 and 100
            // gives 60.
            int steps = Math.round((candidate - min) / (float) Math.max(step, 1));
            return Math.max(min, Math.min(max, min + steps * Math.max(step, 1)));
        }

        public String getValueText() {
            return String.valueOf(value);
        }

        public String getUnit() {
            return unit;
        }
    }

    /** One of values, shown by options (same order); displayValue is the chosen one's text. */
    public static class SelectItem extends SettingsItem {
        public String value;
        public String displayValue;
        public List<String> options = new ArrayList<String>();
        public List<String> values = new ArrayList<String>();
    }

    /** Opens another screen (by class and package name) for the robot. */
    public static class NavigateItem extends SettingsItem {
        public String className;
        public String packageName;

        public NavigateItem(int titleRes, String className, String packageName) {
            this.titleRes = titleRes;
            this.className = className;
            this.packageName = packageName;
        }
    }
}
