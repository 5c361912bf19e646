package com.jalnomex.android.push

import android.content.Intent
import com.jalnomex.android.app.robot.exploration.accept.AcceptExplorationActivity
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap
import com.jalnomex.android.clients.beehive.BeehiveRepository
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

/**
 * An exploration of the robot ended with a new floor plan: the push text is shown as a
 * notification that opens the screen accepting the explored map (Home when the robot isn't in the
 * account's list); the screens learn of it from the ON_NEW_EXPLORATION_AVAILABLE broadcast
 * and find the map in the session (SessionManager) until the robot takes it.
 */
class NewExplorationHandler(
    private val service: MyFcmListenerService,
    private val robot: Robot,
    private val payload: String?,
    private val mapId: String?,
    serial: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The robot is looked up again by serial, so the screen gets the account's copy of it
        // rather than the one passed in.
        val known = KoinJavaComponent.get(BeehiveRepository::class.java).getRobot(robot.serial)
        // When the robot isn't in the account's list, the intent is null and the notification is
        // still shown.
        service.showNotification(payload, known?.let {
            Intent(service, AcceptExplorationActivity::class.java).putExtra("ROBOT", it)
                .putExtra("MAP", PersistentMap.fromJson(JSONObject().put("id", mapId)))
        })
    }
}
