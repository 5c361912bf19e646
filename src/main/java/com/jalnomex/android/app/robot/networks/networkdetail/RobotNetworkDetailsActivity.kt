/*
 * Shows the details of one Wi-Fi network for a robot and lets the user connect to it. onCreate
 * takes the robot and network from the intent extras, lets saved state replace them, titles the
 * toolbar with the network's SSID and starts a NetworkDetailsPresenterImpl that was given this
 * activity as its view. The presenter then calls back into the overridden view methods to fill in
 * texts and the signal icon, switch the connect button, show or hide the address rows, and to
 * leave the screen. The network must be set before the toolbar title and presenter.start read it,
 * and the presenter is destroyed in onDestroy.
 */
package com.jalnomex.android.app.robot.networks.networkdetail

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.app.home.HomeActivity
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.robotservices.wifi.WifiNetwork
import com.jalnomex.android.views.NeatoToolbar

class RobotNetworkDetailsActivity : BaseActivity(), NetworkDetailsView {


    /**
     * Created in onCreate before anything else can call it, so every later call finds it set.
     */
    lateinit var presenter: NetworkDetailsPresenter

    /**
     * Nullable, but connectClick unwraps it with !!, so a connect tap needs a robot from the
     * extras or the saved state.
     */
    var robot: Robot? = null
    /**
     * Must come from the extras or the saved state before the toolbar title reads it; reading it
     * unset throws.
     */
    lateinit var network: WifiNetwork
    /**
     * The three rows that hideContainers and showContainers switch together.
     */
    private val containerIds = intArrayOf(R.id.ipAddressContainer, R.id.subnetMaskContainer, R.id.routerContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_robot_network_details)
        this.presenter = NetworkDetailsPresenterImpl(this)

        val extras = intent.extras
        if (extras != null) {
            this.robot = extras.getParcelable(KEY_ROBOT)
            this.network = extras.getParcelable<Parcelable>(KEY_NETWORK) as WifiNetwork
        }

        // Saved state is applied after the extras, so after recreation the saved copies win.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }

        findViewById<NeatoToolbar>(ViewIds.toolbar).let {
            it.setNavigationIcon(R.drawable.back)
            it.setNavigationContentDescription(R.string.accessibility_back_or_close_button)
            it.setTitle(network.ssid)
            it.setNavigationOnClickListener(BackClickListener(this))
            it.setOnMenuItemClickListener(MenuItemClickListener(this))
            it.inflateMenu(R.menu.menu_robot_network_details)
        }


        // Runs last, once network is set and the views exist, so the presenter's callbacks can
        // find their views.
        presenter.start(network)

    }


    override fun onDestroy() {
        // The presenter is released before the base class tears down the activity.
        presenter.destroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are saved under the same keys the extras use, so restoreState reads them the
        // same way.
        outState.putParcelable(KEY_ROBOT, robot)
        outState.putParcelable(KEY_NETWORK, network)
    }

    private fun restoreState(savedInstanceState: Bundle) {
        this.robot = savedInstanceState.getParcelable(KEY_ROBOT)
        this.network = savedInstanceState.getParcelable<Parcelable>(KEY_NETWORK) as WifiNetwork
    }

    /**
     * The view argument is not used; the presenter gets the current network and robot.
     */
    fun connectClick(view: View) {
        presenter.connect(network, robot!!)

    }

    override fun disableConnectButton() {
        val connectButton = findViewById<View>(ViewIds.connect_btn) as Button
        connectButton.isEnabled = false
    }

    override fun enableConnectButton() {
        val connectButton = findViewById<View>(ViewIds.connect_btn) as Button
        connectButton.isEnabled = true
    }

    /**
     * Loading and connecting end the same way, by hiding the progress indicator.
     */
    override fun onDataLoaded() {
        hideProgress()
    }

    override fun onConnectFinished() {
        hideProgress()
    }

    override fun showCannotDeleteDialog() {
        val title = getString(R.string.cannot_delete_connected_network_title)
        val message = getString(R.string.cannot_delete_connected_network)

        // Only the OK label is given; the other two label arguments are -1.
        showDialog(title, message, true, ConstantCallbacks, null, null, R.string.ok, -1, -1)
    }

    override fun showMacAddress(MACAddress: String) {
        // The MAC address is not shown on this screen.
    }

    /**
     * text is a string resource id, not literal text.
     */
    override fun setStatusText(text: Int) {
        findViewById<TextView>(ViewIds.statusText).setText(text)
    }

    override fun showIpAddress(ip: String) {
        val ip_address = findViewById<View>(ViewIds.ipAddress) as TextView
        ip_address.text = ip
    }

    override fun setRouterText(router: String) {
        val routerText = findViewById<View>(ViewIds.routerText) as TextView
        routerText.text = router
    }

    override fun setSsidText(ssid: String) {
        val ssid_text = findViewById<View>(ViewIds.ssidText) as TextView
        ssid_text.text = ssid
    }

    override fun setSubnetMask(mask: String) {
        val subnet_text = findViewById<View>(ViewIds.subnetMask) as TextView
        subnet_text.text = mask
    }

    override fun setStrengthIcon(icon: Int) {
        val image = findViewById<View>(ViewIds.strengthImage) as ImageView
        image.setImageResource(icon)
    }

    override fun openHome() {
        val intent = Intent(applicationContext, HomeActivity::class.java)
        // Clearing the task with a new task leaves the home screen as the only activity in the
        // back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun showToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun closeScreen() {
        finish()
    }


    override fun hideContainers() {
        setContainersVisible(false)
    }

    override fun showContainers() {
        setContainersVisible(true)
    }


    private fun setContainersVisible(visible: Boolean) {
        for (id in containerIds) {
            val v = findViewById<View>(id)
            // GONE rather than INVISIBLE, so hidden rows take no layout space.
            v.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /**
         * These keys are shared by the intent extras and the saved state.
         */
        val KEY_ROBOT = "ROBOT"
        val KEY_NETWORK = "NETWORK"
    }
}
