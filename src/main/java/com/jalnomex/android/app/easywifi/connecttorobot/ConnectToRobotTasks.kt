package com.jalnomex.android.app.easywifi.connecttorobot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.data.ApiResource
import com.jalnomex.android.helpers.preferences.PreferenceStore
import com.jalnomex.android.helpers.wifi.ConnectivityHelper
import kotlinx.coroutines.CoroutineScope
import org.koin.java.KoinJavaComponent

/** Hands the connect screen the account client when it is first needed. */
class RepositoryLoader(
    private val activity: EasyWifiConnectToRobotActivity,
    private val qualifier: Any?,
    private val parameters: Any?
) : () -> BeehiveRepository {
    /**
     * Looks the client up in Koin by its type each time this is called.
     */
    override fun invoke(): BeehiveRepository = KoinJavaComponent.get(BeehiveRepository::class.java)
}

/** Loads the account's robots, so that a robot it already has is told from a new one. */
class RobotDataLoader(private val activity: EasyWifiConnectToRobotActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val reply = activity.repository.getRobots()
        val list = reply.data?.optJSONArray("robots")
        // A failed reply, or one without "robots", leaves activity.robots as it was.
        if (reply.status != ApiResource.ResponseStatus.SUCCESS || list == null) return
        // The list is replaced whole by a new ArrayList in the reply's order. An entry that is not
        // a JSON object makes getJSONObject throw.
        activity.robots = ArrayList((0 until list.length()).map { Robot.fromJson(list.getJSONObject(it)) })
    }
}

/** Location on: the permission comes next; off: the user is asked to switch it on. */
class LocationSettingsCallback(private val activity: EasyWifiConnectToRobotActivity) : ResultCallback<LocationSettingsResult> {
    override fun onResult(result: LocationSettingsResult) {
        val status = result.status
        // Every other status, failures included, goes straight on to the permission.
        if (status.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            try {
                // The user's answer comes back to the activity's onActivityResult under its
                // location request code.
                status.startResolutionForResult(activity, EasyWifiConnectToRobotActivity.getLocationRequestCode(activity))
                return
            } catch (e: IntentSender.SendIntentException) {
                // no settings screen to ask with: go on as if location were on
            }
        }
        activity.requestLocationPermission()
    }
}

/** Each change of the phone's network may be the join of the robot's access point. */
class ConnectivityReceiver(private val activity: EasyWifiConnectToRobotActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = EasyWifiConnectToRobotActivity.checkCurrentWifiFor(activity)
}

/**
 * The scan this screen asked for: no robot access point, one (joined at once) or several (the
 * user picks). Scans before the screen asked, or after it joined one, are left alone.
 */
class ScanResultsReceiver(private val activity: EasyWifiConnectToRobotActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without a Wi-Fi manager the scan is ignored.
        val wifiManager = EasyWifiConnectToRobotActivity.getWifiManager(activity) ?: return
        if (EasyWifiConnectToRobotActivity.isRobotApConnected(activity)) return
        // Copied into lists of their own, so the stored results stay as they were for this scan.
        val results = ArrayList(wifiManager.scanResults)
        val robotResults = ArrayList(results.filter { ConnectivityHelper.isRobotApSsid(it.SSID) })
        // Both the full scan and its robot part are stored before anything acts on them.
        EasyWifiConnectToRobotActivity.setScanResults(activity, results)
        EasyWifiConnectToRobotActivity.setRobotScanResults(activity, robotResults)
        when (robotResults.size) {
            0 -> {
                activity.hideProgress()
                EasyWifiConnectToRobotActivity.showNoNetworkFoundFor(activity)
            }
            // With exactly one match, it is joined without a password and the progress stays up.
            1 -> EasyWifiConnectToRobotActivity.connectToRobotAp(activity, robotResults[0].SSID, null)
            else -> {
                activity.hideProgress()
                EasyWifiConnectToRobotActivity.showNetworkPickerFor(activity)
            }
        }
    }
}

/**
 * Every 6 s while the phone joins the robot's access point: the screen checks the joined network;
 * once joined the checks stop, and after 30 s without it the attempt has failed.
 */
class RobotApCheckTask(private val activity: EasyWifiConnectToRobotActivity) : Runnable {
    override fun run() {
        // Everything here runs on the UI thread, whichever thread ran the task.
        activity.runOnUiThread {
            EasyWifiConnectToRobotActivity.checkCurrentWifiFor(activity)
            if (ConnectivityHelper.isRobotApSsid(ConnectivityHelper.getCurrentSsid(activity))) {
                activity.stopCheckingRobotAp()
            } else if (System.currentTimeMillis() - activity.getLastCheckTime() > TIMEOUT_MILLIS) {
                activity.stopCheckingRobotAp()
                EasyWifiConnectToRobotActivity.showConnectionFailedFor(activity)
            }
        }
    }

    private companion object {
        /**
         * 30 000 ms, that is 30 s.
         */
        const val TIMEOUT_MILLIS = 30000L
    }
}

/** Joins a robot access point that takes a password. */
class ConnectWithPasswordTask(
    private val activity: EasyWifiConnectToRobotActivity,
    private val scanResult: ScanResult,
    private val password: String
) : Thread() {
    override fun run() = joinRobotAp(activity, WifiConfiguration().apply {
        // WifiConfiguration wants SSID and key inside double quotes; for example, SSID abc is set
        // as "abc" with the quotes.
        SSID = "\"${scanResult.SSID}\""
        preSharedKey = "\"$password\""
    }, password)
}

/** Joins an open robot access point. */
class ConnectWithoutPasswordTask(private val activity: EasyWifiConnectToRobotActivity, private val scanResult: ScanResult) : Thread() {
    override fun run() = joinRobotAp(activity, WifiConfiguration().apply {
        SSID = "\"${scanResult.SSID}\""
        // KeyMgmt.NONE marks the network as open.
        allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
    }, null)
}

/** Adds the network to the phone's and switches to it; its id is kept to forget it afterwards. */
private fun joinRobotAp(activity: EasyWifiConnectToRobotActivity, config: WifiConfiguration, password: String?) {
    val wifiManager = EasyWifiConnectToRobotActivity.getWifiManager(activity) ?: return
    // addNetwork gives -1 when the phone will not take the network. The failure dialog then shows,
    // and nothing is stored or marked.
    val networkId = wifiManager.addNetwork(config)
    if (networkId == -1) {
        // This runs on the task's own thread, so the dialog is posted to the UI thread.
        activity.runOnUiThread { EasyWifiConnectToRobotActivity.showConnectionFailedFor(activity) }
        return
    }
    // The id is stored before switching, so the network can still be forgotten later from
    // preferences. The password is kept only when there is one.
    PreferenceStore.putInt(activity, "ROBOT_AP_NETWORK_ID", networkId)
    if (password != null) PreferenceStore.putString(activity, "ROBOT_AP_NETWORK_PASSWORD", password)
    // Marked as connected before the switch, so scan results arriving meanwhile are ignored by
    // ScanResultsReceiver.
    EasyWifiConnectToRobotActivity.setRobotApConnected(activity, true)
    // Disconnect, then enableNetwork with true, which also turns the other saved networks off,
    // then reconnect. This way the phone leaves its current network for the robot's.
    wifiManager.disconnect()
    wifiManager.enableNetwork(networkId, true)
    wifiManager.reconnect()
}
