package com.jalnomex.android.app.robot.utils;

import com.jalnomex.android.app.robot.model.RobotState;
import com.jalnomex.android.errors.ApiErrors;

/** What a robot's last state says about it. */
public final class RobotStatusUtils {

    private RobotStatusUtils() {}

    /** Offline, or its server could not give the state. */
    public static boolean isOffline(RobotState state) {
        // Either test is enough: a robot flagged online still counts as offline when its state
        // request did not come back OK.
        return !state.isOnline || state.resourceState != ApiErrors.OK;
    }

    /** Cleaning or paused in a cleaning. */
    public static boolean isRobotBusy(RobotState state) {
        return state.state == RobotState.STATE_BUSY || state.state == RobotState.STATE_PAUSED;
    }
}
