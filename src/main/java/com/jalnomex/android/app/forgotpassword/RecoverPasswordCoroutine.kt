/*
 * Coroutine body for the forgot-password screen. It reads the trimmed email, shows progress around
 * the account call, then either reveals the toolbar's check action with a confirmation or shows
 * the server's error message.
 */
package com.jalnomex.android.app.forgotpassword

import androidx.appcompat.widget.AppCompatEditText
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.data.ApiResource
import com.jalnomex.android.views.NeatoToolbar
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Asks the account server to mail a password reset; on success the check closes the screen. */
class RecoverPasswordCoroutine(
    private val activity: ForgotPasswordActivity,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The field is read once as the coroutine starts; leading and trailing spaces are dropped
        // before sending.
        val email = activity.findViewById<AppCompatEditText>(ViewIds.email_field).text.toString().trim()
        activity.showProgress()
        val result = ForgotPasswordActivity.beehiveRepositoryOf(activity).forgotPassword(email)
        // Progress is hidden before branching, so it goes away on success and on failure alike.
        activity.hideProgress()
        if (result.status == ApiResource.ResponseStatus.SUCCESS) {
            activity.findViewById<NeatoToolbar>(ViewIds.toolbar).showActionIcon(R.id.action_check)
            activity.showMessage(activity.getString(R.string.password_reset_email_sent))
        } else {
            activity.showMessage(result.errorMessage)
        }
    }
}
