/*
 * Coroutine body for the change-password form. It reads the old and new password fields and calls
 * the account client between showing and hiding progress. It then confirms and closes the screen,
 * or keeps it open with an error dialog.
 */
package com.jalnomex.android.app.settings.changepassword

import androidx.appcompat.widget.AppCompatEditText
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.data.ApiResource
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Sends the old and the new password; the server refuses a wrong old one. */
class SubmitPasswordTask(
    private val activity: ChangePasswordActivity,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val oldPassword = (activity.findCachedView(ViewIds.old_password_field) as AppCompatEditText).text.toString()
        // The repeated password field is not read here, and both values are sent untrimmed.
        val password = (activity.findCachedView(ViewIds.password_field) as AppCompatEditText).text.toString()
        activity.showProgress()
        val result = activity.beehiveRepository.changePassword(oldPassword, password)
        activity.hideProgress()
        if (result.status == ApiResource.ResponseStatus.SUCCESS) {
            activity.showMessage(activity.getString(R.string.settings_password_changed))
            activity.finish()
        } else {
            // The dialog's only listener dismisses it, and the screen stays open with the fields
            // as typed for another try.
            activity.showDialog(activity.getString(R.string.cannot_change_password), result.errorMessage, false,
                OkDialogListener.INSTANCE, null, null, R.string.ok, -1, -1)
        }
    }
}
