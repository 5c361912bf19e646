package com.jalnomex.android.push

import com.jalnomex.android.app.robot.model.Robot
import kotlinx.coroutines.CoroutineScope

/**
 * An exploration of the robot ended with a new floor plan: the push text is shown as the service's
 * notification; the screens learn of it from the ON_NEW_EXPLORATION_AVAILABLE broadcast.
 */
class NewExplorationHandler(
    private val service: MyFcmListenerService,
    private val robot: Robot,
    private val payload: String?,
    private val mapId: String?,
    private val serial: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        service.showNotification(payload)
    }
}
