package com.jalnomex.android.app.services

import com.jalnomex.android.app.robot.model.Robot
import kotlinx.coroutines.CoroutineScope

/** Asks the robot server for the robot's state, keeps it and broadcasts the robot. */
class FetchRobotStateTask(
    private val service: RobotStateService,
    private val robot: Robot,
    serial: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The robot is stored and broadcast only after its state arrives.
            robot.state = service.nucleoRepository.getRobotState(robot)
            service.setRobot(robot)
            service.broadcastRobotState()
        } finally {
            // Runs on failure and cancellation too, so the in-flight flag never stays set.
            service.setRequestInFlight(false)
        }
    }
}
