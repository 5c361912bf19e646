/*
 * Coroutine body for the change-email form. It reads the email and password fields and shows
 * progress around the account client call. It then either stores the new email, opens the
 * verify-email screen and closes this one, or shows the server's error.
 */
package com.jalnomex.android.app.settings.changeemail

import android.content.Intent
import androidx.appcompat.widget.AppCompatEditText
import com.jalnomex.android.ViewIds
import com.jalnomex.android.app.settings.verifyemail.VerifyEmailActivity
import com.jalnomex.android.data.ApiResource
import com.jalnomex.android.helpers.preferences.PreferenceStore
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Sends the new email with the password; on success it is kept as USER_ID and the verify-email message follows. */
class SubmitCoroutine(
    private val activity: ChangeEmailActivity,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the email is trimmed, so spaces around the password are sent as typed.
        val email = (activity.findCachedViewById(ViewIds.email_field) as AppCompatEditText).text.toString().trim()
        val password = (activity.findCachedViewById(ViewIds.password_field) as AppCompatEditText).text.toString()
        activity.showProgress()
        val result = activity.beehiveRepository.changeEmail(email, password)
        // Progress is hidden before the branch, so success and failure both leave it off.
        activity.hideProgress()
        if (result.status == ApiResource.ResponseStatus.SUCCESS) {
            PreferenceStore.putString(activity.applicationContext, "USER_ID", email)
            activity.startActivity(Intent(activity, VerifyEmailActivity::class.java))
            activity.finish()
        } else {
            activity.showMessage(result.errorMessage)
        }
    }
}
