/*
 * Each load launches a coroutine on the main thread, waits there for the account server's reply
 * through the repository, and then calls the callback on that same thread. A successful reply is
 * turned into the callback's type, and a failed one passes on the reply's code and message
 * unchanged.
 */
package com.jalnomex.android.data.loaders

import com.jalnomex.android.app.robot.model.RobotFirmware
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.data.ApiCallback
import com.jalnomex.android.data.ApiResource
import com.jalnomex.android.model.CountryInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/** Loads the account's country, and robot firmware releases, from the account server. */
class CountryLoader {
    /**
     * Resolved from Koin at the first load, not when the loader is created.
     */
    private val repository: BeehiveRepository by lazy { KoinJavaComponent.get(BeehiveRepository::class.java) }

    fun loadCountry(callback: ApiCallback<CountryInfo>) {
        CoroutineScope(Dispatchers.Main).launch {
            val user = repository.getUser()
            // A user without country_code yields a CountryInfo holding null.
            callback.onResult(
                if (user.status == ApiResource.ResponseStatus.SUCCESS) ApiResource.success(CountryInfo(user.data.optString("country_code", null)))
                else ApiResource.error(user.code, user.errorMessage)
            )
        }
    }

    /** Loads the model's firmware release of that version from the account server. */
    fun load(model: String, version: String, callback: ApiCallback<RobotFirmware>) {
        CoroutineScope(Dispatchers.Main).launch {
            val reply = repository.getFirmware(model, version)
            // Uses the same mapping as loadCountry, with the reply's data parsed by RobotFirmware.
            callback.onResult(
                if (reply.status == ApiResource.ResponseStatus.SUCCESS) ApiResource.success(RobotFirmware.fromJson(reply.data))
                else ApiResource.error(reply.code, reply.errorMessage)
            )
        }
    }
}
