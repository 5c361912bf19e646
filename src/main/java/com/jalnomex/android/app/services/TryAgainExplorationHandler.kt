package com.jalnomex.android.app.services

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Asks the robot to explore again to set up its floor plan. */
class TryAgainExplorationHandler(
    private val service: FloorPlanFailService,
    private val serial: String?,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When no robot matches the serial, no exploration is asked for.
        val robot = service.beehiveRepository.getRobot(serial) ?: return
        service.nucleoRepository.startExploration(robot)
    }
}
