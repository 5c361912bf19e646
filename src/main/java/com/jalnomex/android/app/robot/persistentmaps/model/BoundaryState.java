package com.jalnomex.android.app.robot.persistentmaps.model;

/**
 * Where a zone stands in the cleaning under way: not reached yet, being cleaned, done, skipped,
 * or not part of a cleaning.
 */
public enum BoundaryState {
    /**
     * Matched by upper-casing the reply's lower-case state, so a new server state needs a constant
     * here.
     */
    SKIPPED,
    PENDING,
    CURRENT,
    COMPLETED,
    NONE
}
