/*
 * A suspending block that may start on any dispatcher. It switches to the main dispatcher and
 * suspends until the sign-in screen has refreshed its fingerprint view.
 */
package com.jalnomex.android.app.signin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** Shows or hides the fingerprint sign-in on the main thread. */
class UpdateFingerprintViewCoroutine(
    private val activity: SignInActivity,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            SignInActivity.accessUpdateFingerPrintView(activity)
        }
    }
}
