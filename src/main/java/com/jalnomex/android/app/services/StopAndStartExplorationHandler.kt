/*
 * Finds the robot by serial with the account client, then stops its cleaning and starts an
 * exploration, in that order. A serial with no robot returns before either call.
 */
package com.jalnomex.android.app.services

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Stops what the robot is doing and starts a new exploration. */
class StopAndStartExplorationHandler(
    private val service: FloorPlanFailService,
    private val serial: String?,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val robot = service.beehiveRepository.getRobot(serial) ?: return
        service.nucleoRepository.stopCleaning(robot)
        service.nucleoRepository.startExploration(robot)
    }
}
