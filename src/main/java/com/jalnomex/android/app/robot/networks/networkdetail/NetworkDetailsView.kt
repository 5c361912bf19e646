/*
 * Screen operations the details presenter calls from the main dispatcher. onDataLoaded and
 * onConnectFinished each end a details load: the first after opening the screen, the second after
 * connecting.
 */
package com.jalnomex.android.app.robot.networks.networkdetail

/** What the network details presenter shows on its screen. */
interface NetworkDetailsView {
    fun disableConnectButton()
    fun enableConnectButton()
    fun onDataLoaded()
    fun onConnectFinished()
    fun showCannotDeleteDialog()
    fun showMacAddress(MACAddress: String)
    fun setStatusText(text: Int)
    fun showIpAddress(ip: String)
    fun setRouterText(router: String)
    fun setSsidText(ssid: String)
    fun setSubnetMask(mask: String)
    fun setStrengthIcon(icon: Int)
    fun openHome()
    fun showToast(message: String)
    fun closeScreen()
    fun hideContainers()
    fun showContainers()
}
