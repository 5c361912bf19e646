package com.jalnomex.android.data.loaders

import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.data.ApiCallback
import com.jalnomex.android.data.ApiResource
import com.jalnomex.android.model.CountryInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/** Loads the account's country from the account server. */
class CountryLoader {
    private val repository: BeehiveRepository by lazy { KoinJavaComponent.get(BeehiveRepository::class.java) }

    fun loadCountry(callback: ApiCallback<CountryInfo>) {
        CoroutineScope(Dispatchers.Main).launch {
            val user = repository.getUser()
            callback.onResult(
                if (user.status == ApiResource.ResponseStatus.SUCCESS) ApiResource.success(CountryInfo(user.data.optString("country_code", null)))
                else ApiResource.error(user.code, user.errorMessage)
            )
        }
    }
}
