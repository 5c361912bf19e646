package com.jalnomex.android.clients.easywifi

import com.jalnomex.android.app.easywifi.model.EasyWifiInfo
import com.jalnomex.android.network.Callback
import com.jalnomex.android.network.services.RobotWifiService
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** The setup sent to a robot on its access point, and the progress it reports, as suspend calls. */
class EasyWifiNameViewModel {
    private val service = RobotWifiService()

    /** Whether the robot took the setup. */
    suspend fun submitSetup(input: JSONObject, info: EasyWifiInfo): Boolean =
        answer<Boolean> { service.sendSetup(input, info, it) } == true

    /** {"step", "error"}, or null when the robot can't be reached. */
    suspend fun getProgress(info: EasyWifiInfo): JSONObject? = answer { service.getSetupProgress(info, it) }

    /**
     * Suspends until the service answers. Any error resumes with null, whatever its message. The
     * service must answer exactly once: a second answer makes resume throw.
     */
    private suspend fun <T> answer(call: (Callback<T>) -> Unit): T? = suspendCoroutine { continuation ->
        call(object : Callback<T>() {
            override fun onSuccess(result: T) = continuation.resume(result)
            override fun onError(message: String) = continuation.resume(null)
        })
    }
}
