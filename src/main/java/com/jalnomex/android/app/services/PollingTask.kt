package com.jalnomex.android.app.services

/** One poll of the robot state service, run by its executor. */
class PollingTask(private val service: RobotStateService) : Runnable {
    override fun run() {
        // Each tick only asks the service to fetch; the work happens there.
        service.fetchRobotState()
    }
}
