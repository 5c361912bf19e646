package com.jalnomex.android.push

import android.content.Intent
import com.jalnomex.android.app.robot.statistics.maps.details.MapsActivity
import com.jalnomex.android.clients.beehive.BeehiveRepository
import kotlinx.coroutines.CoroutineScope
import org.koin.java.KoinJavaComponent

/**
 * A new cleaning map of the robot: the push text is shown as a notification that opens the robot's
 * cleaning maps (Home when the robot isn't in the account's list); the screens learn of the map
 * from the ON_NEW_MAP_AVAILABLE broadcast.
 */
class NewMapHandler(
    private val service: MyFcmListenerService,
    private val serial: String?,
    private val mapId: String?,
    private val payload: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null serial or a robot missing from the account's list gives a null intent; the
        // notification is still shown.
        val robot = KoinJavaComponent.get(BeehiveRepository::class.java).getRobot(serial)
        service.showNotification(payload, robot?.let { Intent(service, MapsActivity::class.java).putExtra("ROBOT", it) })
    }
}
