/*
 * Looks up the robot by serial through the account client and asks the robot client to send it to
 * its base. A serial with no robot does nothing.
 */
package com.jalnomex.android.app.services

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Sends the robot to its base. */
class DockHandler(
    private val service: FloorPlanFailService,
    private val serial: String?,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val robot = service.beehiveRepository.getRobot(serial) ?: return
        service.nucleoRepository.sendToBase(robot)
    }
}
