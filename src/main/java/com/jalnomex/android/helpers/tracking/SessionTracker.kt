package com.jalnomex.android.helpers.tracking

import com.jalnomex.android.utils.AppLogger

/** Notes in the log which robot a setup session is about and the screens it passes. */
object SessionTracker {
    private var robotSerial: String? = null

    /**
     * Replaces the session's robot; null is stored and logged like any serial.
     */
    fun setRobotSerial(serial: String?) {
        robotSerial = serial
        AppLogger.log("SessionTracker", "setup session for robot $serial")
    }

    /**
     * Only logs; the session robot is left as it is.
     */
    fun track(serial: String?) {
        AppLogger.log("SessionTracker", "robot $serial (session robot $robotSerial)")
    }
}
