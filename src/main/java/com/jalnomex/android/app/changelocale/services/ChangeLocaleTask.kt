/*
 * Runs as the body of a coroutine for ChangeLocaleJobService. It passes the locale to the
 * service's repository, and when the result is ERROR it only logs a warning, so nothing here
 * retries or reports the failure further.
 */
package com.jalnomex.android.app.changelocale.services

import com.jalnomex.android.data.ApiResource
import com.jalnomex.android.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Sends the device's locale to the account server for the signed-in user. */
class ChangeLocaleTask(
    private val service: ChangeLocaleJobService,
    private val locale: String,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = service.repository.updateLocale(locale)
        if (result.status == ApiResource.ResponseStatus.ERROR) {
            AppLogger.warn("ChangeLocaleJobService", "Locale not updated: " + result.errorMessage)
        }
    }
}
