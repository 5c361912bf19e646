package com.jalnomex.android.app.splashscreen

import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.data.ApiResource
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Asks the account server whether the stored token is still good: home if so, else log out. */
class TokenCheckCoroutine(
    private val activity: SplashScreenActivity,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any failure, including a lost connection, is treated like an expired token and logs out.
        if (activity.repository.getUser().status == ApiResource.ResponseStatus.SUCCESS) {
            SplashScreenActivity.openHomeFor(activity)
        } else {
            val application: NeatoApplication.Companion = NeatoApplication.Companion
            application.logout(true)
            activity.finish()
        }
    }
}
