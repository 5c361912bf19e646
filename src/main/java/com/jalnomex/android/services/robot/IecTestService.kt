package com.jalnomex.android.services.robot

import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.data.ApiCallback
import com.jalnomex.android.data.ApiResource
import com.jalnomex.android.errors.ApiErrors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/** A robot's IEC test, in the version of the "IECTest" service the robot offers. */
class IecTestService(private val version: String?) {

    /** Whether the test takes a cleaning mode: every version after basic-1 does. */
    fun isSupported() = version != null && version != "basic-1"

    /** Sends the test's values to the robot; the callback gets SUCCESS, or ERROR with a message. */
    fun submit(robot: Robot, parameters: HashMap<String, String>, callback: ApiCallback<Void>) {
        // Runs on the main dispatcher, so the callback is called on the main thread. Nothing here
        // keeps the scope.
        CoroutineScope(Dispatchers.Main).launch {
            val state = KoinJavaComponent.get(NucleoRepository::class.java).startIecTest(robot, parameters)
            // Only a result of "ok", in any case, counts as success. Any other result is an error.
            if (state.result.equals("ok", ignoreCase = true)) {
                callback.onResult(ApiResource.success<Void>(null))
            } else {
                // A network failure gets the connection text; every other failure reads as the
                // robot refusing the command.
                val message = if (state.resourceState == ApiErrors.NETWORK_ERROR) R.string.unable_to_connect else R.string.robot_command_refused
                callback.onResult(ApiResource.error(0, NeatoApplication.getAppContext().getString(message)))
            }
        }
    }
}
