/*
 * Bridges BeehiveRepository.updateCountry to callback-style callers. The suspending call runs in a
 * coroutine on the main dispatcher. A SUCCESS status becomes onSuccess(true), and any other status
 * passes the server's error message to onError.
 */
package com.jalnomex.android.api.services

import com.jalnomex.android.api.ResultCallback
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.data.ApiResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/** Changes the account's country on the account server. */
class CountryApi {
    /**
     * Looked up in Koin on first use rather than at construction.
     */
    private val repository: BeehiveRepository by lazy { KoinJavaComponent.get(BeehiveRepository::class.java) }

    fun changeCountry(countryCode: String, callback: ResultCallback<Boolean>) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = repository.updateCountry(countryCode)
            if (result.status == ApiResource.ResponseStatus.SUCCESS) {
                callback.onSuccess(true)
            } else {
                callback.onError(result.errorMessage)
            }
        }
    }
}
