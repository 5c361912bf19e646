/*
 * Actions the network details screen asks of its presenter; destroy cancels the implementation's
 * pending robot calls, so it should come last.
 */
package com.jalnomex.android.app.robot.networks.networkdetail

import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.robotservices.wifi.WifiNetwork

interface NetworkDetailsPresenter {
    fun start(network: WifiNetwork)
    fun connect(network: WifiNetwork, robot: Robot)
    fun delete(network: WifiNetwork, robot: Robot)
    fun destroy()
}
