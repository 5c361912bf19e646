package com.jalnomex.android.app.services

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Has the robot clean without its floor plan (and so without no-go lines). */
class CleanAnywayHandler(
    private val service: FloorPlanFailService,
    private val serial: String?,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When no robot matches the serial, nothing is sent.
        val robot = service.beehiveRepository.getRobot(serial) ?: return
        service.nucleoRepository.cleanWithoutFloorPlan(robot)
    }
}
