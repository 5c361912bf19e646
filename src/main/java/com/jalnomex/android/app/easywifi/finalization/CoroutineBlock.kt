package com.jalnomex.android.app.easywifi.finalization

import com.jalnomex.android.data.ApiResource
import kotlinx.coroutines.CoroutineScope

/**
 * Once the account lists the robot that was set up, it is linked: polling stops and home shows it,
 * the first time only (answers to earlier polls may still come in).
 */
class CoroutineBlock(private val activity: EasyConnectFinalActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without setup info no poll is made.
        val serial = activity.easyWifiInfo?.serial ?: return
        val reply = activity.beehiveRepository.getRobots()
        val robots = reply.data?.optJSONArray("robots")
        if (reply.status != ApiResource.ResponseStatus.SUCCESS || robots == null) return
        for (i in 0 until robots.length()) {
            // Serials match regardless of case. isFirstRun lets only the first match stop polling
            // and go home.
            if (serial.equals(robots.getJSONObject(i).optString("serial"), ignoreCase = true) && activity.isFirstRun) {
                activity.isFirstRun = false
                activity.stopPolling()
                activity.goHome()
                return
            }
        }
    }
}
