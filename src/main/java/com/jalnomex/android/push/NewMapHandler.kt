package com.jalnomex.android.push

import kotlinx.coroutines.CoroutineScope

/**
 * A new cleaning map of the robot: the push text is shown as the service's notification; the
 * screens learn of the map from the ON_NEW_MAP_AVAILABLE broadcast.
 */
class NewMapHandler(
    private val service: MyFcmListenerService,
    private val serial: String?,
    private val mapId: String?,
    private val payload: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        service.showNotification(payload)
    }
}
