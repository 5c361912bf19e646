package com.jalnomex.android.app.easywifi.namerobot

import com.jalnomex.android.app.easywifi.model.EasyWifiInfo
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import kotlin.coroutines.Continuation

/** Sends the setup to the robot on its access point; taken, the final screen follows. */
class SubmitSetupTask(
    private val activity: EasyWifiNameRobotActivity,
    private val input: JSONObject,
    private val easyWifiInfo: EasyWifiInfo,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.showProgress()
        val taken = activity.stateHolder.submitSetup(input, easyWifiInfo)
        // Hidden before either outcome, so neither the next screen nor the error sits under the
        // progress.
        activity.hideProgress()
        if (taken) activity.navigateToNextStep() else activity.showConnectionError()
    }
}
