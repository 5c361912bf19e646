/*
 * Lets DiffUtil turn an old robot list into a new one as moves, inserts, removals and in-place
 * rebinds instead of a full redraw.
 */
package com.jalnomex.android.app.dashboard;

import androidx.recyclerview.widget.DiffUtil;

import com.jalnomex.android.app.dashboard.viewmodel.RobotItemViewModel;

import java.util.List;

/** Compares two robot lists: rows are the same robot by serial, and unchanged when all they show is equal. */
public final class RobotsDiffCallback extends DiffUtil.Callback {
    private final List<RobotItemViewModel> oldRobots;
    private final List<RobotItemViewModel> newRobots;

    public RobotsDiffCallback(List<RobotItemViewModel> oldRobots, List<RobotItemViewModel> newRobots) {
        this.oldRobots = oldRobots;
        this.newRobots = newRobots;
    }

    @Override
    public int getOldListSize() {
        return oldRobots.size();
    }

    @Override
    public int getNewListSize() {
        return newRobots.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // Rows match by exact, case-sensitive serial, so a robot whose name changes keeps its row
        // and is only rebound.
        return oldRobots.get(oldPosition).getSerial().equals(newRobots.get(newPosition).getSerial());
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // Data class equality compares all six properties, so a change to isSelected alone marks
        // the row as changed.
        return oldRobots.get(oldPosition).equals(newRobots.get(newPosition));
    }
}
