/*
 * Maps flat list positions onto sections of rows: each section takes one position for its title,
 * then one per row, and find walks the sections subtracting their sizes.
 */
package com.jalnomex.android.app.robot.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The robot info screen's list: sections, each a title followed by its rows. A position counts the
 * titles and rows together, in order.
 */
public class InfoList implements Serializable {
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_ROW = 1;

    private final List<Section> sections = new ArrayList<Section>();

    public void clear() {
        sections.clear();
    }

    public void addSection(Section section) {
        sections.add(section);
    }

    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            // Each section adds its title plus its rows: sections with 2 and 0 rows give 3 + 1 =
            // 4.
            count += 1 + section.rows.size();
        }
        return count;
    }

    public int getItemViewType(int position) {
        return find(position) instanceof Section ? TYPE_SECTION : TYPE_ROW;
    }

    /**
     * Throws ClassCastException if the position holds a row; getRow likewise for a title.
     */
    public Section getSection(int position) {
        return (Section) find(position);
    }

    public Row getRow(int position) {
        return (Row) find(position);
    }

    private Object find(int position) {
        for (Section section : sections) {
            if (position == 0) {
                return section;
            }
            // Positions 1 to rows.size() map to rows 0 onward; with sections of 2 and 1 rows,
            // position 4 skips the first 3 and lands on the second section's row 0.
            if (position <= section.rows.size()) {
                return section.rows.get(position - 1);
            }
            position -= 1 + section.rows.size();
        }
        // Reached by a position at or past getItemCount.
        throw new IndexOutOfBoundsException("no item at " + position);
    }

    public static class Section implements Serializable {
        public int titleRes;
        public List<Row> rows = new ArrayList<Row>();

        public Section(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    public static class Row implements Serializable {
        public int keyRes;
        public String value;

        public Row(int keyRes, String value) {
            this.keyRes = keyRes;
            this.value = value;
        }
    }
}
