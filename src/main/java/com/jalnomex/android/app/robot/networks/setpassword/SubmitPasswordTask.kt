package com.jalnomex.android.app.robot.networks.setpassword

import android.content.Intent
import androidx.appcompat.widget.AppCompatEditText
import com.jalnomex.android.ViewIds
import com.jalnomex.android.api.robot.ApiClient
import com.jalnomex.android.app.robot.networks.networklist.RobotNetworksActivity
import com.jalnomex.android.app.robot.networks.networklist.RobotNetworksFragment
import com.jalnomex.android.helpers.preferences.PreferenceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Adds the network with the typed password on the robot. Once the robot has it, the password is
 * kept on the phone under "SSID_" plus the network name and the app goes back to the network
 * list, which reloads.
 */
class SubmitPasswordTask(
    private val activity: RobotAddNetworkPasswordActivity,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val ssid = RobotAddNetworkPasswordActivity.ssidOf(activity)
        // Read once at submit; the field must be in the cache as an AppCompatEditText, or the cast
        // throws.
        val password = (activity.findCachedView(ViewIds.pwdField) as AppCompatEditText).text.toString()
        val robot = activity.robot
        activity.showProgress()
        val result = withContext(Dispatchers.IO) { ApiClient().addNetwork(robot, ssid, password) }
        // Progress is hidden before either outcome.
        activity.hideProgress()
        if (result == "ok") {
            // Stored only after the robot accepted it, e.g. network "Home" under "SSID_Home".
            PreferenceStore.putString(activity.applicationContext, "SSID_$ssid", password)
            // Set before the list starts, so it reloads on showing.
            RobotNetworksFragment.shouldRefresh = true
            // CLEAR_TOP: a network list already in the stack comes forward and the screens above
            // it, this one included, are closed.
            activity.startActivity(Intent(activity.applicationContext, RobotNetworksActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        } else {
            activity.showGenericError()
        }
    }
}
