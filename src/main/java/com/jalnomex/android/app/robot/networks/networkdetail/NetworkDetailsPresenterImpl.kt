/*
 * Drives the network details screen from coroutines on the main dispatcher: each robot call runs
 * on the IO dispatcher, and its answer is applied to the view back on main. Both start and a
 * successful connect end in loadDetails. loadDetails compares the robot's current SSID with the
 * shown network to choose between the connected layout and an enabled connect button. Every launch
 * shares one job, so destroy cancels them all, and a reply that arrives afterwards is not applied
 * to the view.
 */
package com.jalnomex.android.app.robot.networks.networkdetail

import com.jalnomex.android.R
import com.jalnomex.android.api.robot.ApiClient
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.networks.icons.WifiIconResolver
import com.jalnomex.android.app.robot.networks.networklist.RobotNetworksFragment
import com.jalnomex.android.robotservices.wifi.WifiNetwork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows one saved network of the robot: the robot tells which network it is on and that one's
 * address, mask and router. Connecting and deleting are asked of the robot; the robot refuses to
 * delete the network it is on. Both mark the network list for a reload.
 */
class NetworkDetailsPresenterImpl(private val view: RobotNetworkDetailsActivity) : NetworkDetailsPresenter {
    private val job = Job()
    /**
     * The main dispatcher makes the view calls after each withContext run on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private val apiClient = ApiClient()

    override fun start(network: WifiNetwork) {
        view.setSsidText(network.ssid)
        val icon = WifiIconResolver.getIconResource(network.signalLevel)
        // A negative signal level gives -1, and the icon is then left as the layout has it.
        if (icon != -1) view.setStrengthIcon(icon)
        view.showProgress()
        // view.robot must be set before start, or the !! throws. false marks the first load, so
        // onDataLoaded ends it.
        scope.launch { loadDetails(network, view.robot!!, false) }
    }

    override fun connect(network: WifiNetwork, robot: Robot) {
        // The button stays disabled until the reply. A failure enables it again, and on success
        // loadDetails sets it from whether the robot is now on this network.
        view.disableConnectButton()
        view.showProgress()
        scope.launch {
            // Any answer other than "ok" counts as a failure.
            if (withContext(Dispatchers.IO) { apiClient.connectNetwork(robot, network.ssid) } == "ok") {
                // The network list reloads when the user returns to it.
                RobotNetworksFragment.shouldRefresh = true
                loadDetails(network, robot, true)
            } else {
                view.hideProgress()
                view.enableConnectButton()
                view.showToast(view.getString(R.string.generic_server_error_message))
            }
        }
    }

    override fun delete(network: WifiNetwork, robot: Robot) {
        view.showProgress()
        scope.launch {
            val result = withContext(Dispatchers.IO) { apiClient.deleteNetwork(robot, network.ssid) }
            view.hideProgress()
            // "network_connected" is the robot refusing to delete the network it is on, so it gets
            // a dialog rather than the generic toast.
            when (result) {
                "ok" -> {
                    RobotNetworksFragment.shouldRefresh = true
                    view.closeScreen()
                }
                "network_connected" -> view.showCannotDeleteDialog()
                else -> view.showToast(view.getString(R.string.generic_server_error_message))
            }
        }
    }

    override fun destroy() {
        job.cancel()
    }

    /**
     * connecting chooses which finishing callback ends the load; only a failed load hides the
     * progress here.
     */
    private suspend fun loadDetails(network: WifiNetwork, robot: Robot, connecting: Boolean) {
        val details = withContext(Dispatchers.IO) { apiClient.getNetworkDetails(robot) }
        // Null means the details call to the robot failed.
        if (details == null) {
            view.hideProgress()
            view.showToast(view.getString(R.string.generic_server_error_message))
            return
        }
        // optString gives "" for a missing key, so a reply without an ssid shows the network as
        // not connected.
        if (details.optString("ssid") == network.ssid) {
            view.showContainers()
            view.showIpAddress(details.optString("ipAddress"))
            view.setSubnetMask(details.optString("subnetMask"))
            view.setRouterText(details.optString("router"))
            view.showMacAddress(details.optString("macAddress"))
            view.setStatusText(R.string.networks_status_connected)
            view.disableConnectButton()
        } else {
            view.hideContainers()
            view.setStatusText(R.string.networks_status_not_connected)
            view.enableConnectButton()
        }
        if (connecting) view.onConnectFinished() else view.onDataLoaded()
    }
}
