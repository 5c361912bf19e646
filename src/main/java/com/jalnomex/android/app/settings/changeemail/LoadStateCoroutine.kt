/*
 * Coroutine body that fetches the account's user from the account client and writes its email into
 * the current-email field. On failure it shows the server's error message instead.
 */
package com.jalnomex.android.app.settings.changeemail

import android.widget.TextView
import com.jalnomex.android.ViewIds
import com.jalnomex.android.data.ApiResource
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Shows the account's current email, as the account server has it. */
class LoadStateCoroutine(
    private val activity: ChangeEmailActivity,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val user = activity.beehiveRepository.getUser()
        // optString turns a missing email key into empty text rather than an exception.
        if (user.status == ApiResource.ResponseStatus.SUCCESS) {
            (activity.findCachedViewById(ViewIds.current_email_field) as TextView).text = user.data.optString("email")
        } else {
            activity.showMessage(user.errorMessage)
        }
    }
}
