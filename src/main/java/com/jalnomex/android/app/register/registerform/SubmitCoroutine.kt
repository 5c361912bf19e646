/*
 * Reads the trimmed email and the password as typed, shows progress while the repository creates
 * the user with the picked country's code, the marketing-emails choice and the device locale, then
 * opens the success screen or shows an error dialog carrying the server's message.
 */
package com.jalnomex.android.app.register.registerform

import android.content.Intent
import androidx.appcompat.widget.AppCompatEditText
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.app.register.registersuccess.RegisterSuccessMessageActivity
import com.jalnomex.android.data.ApiResource
import java.util.Locale

/** Creates the account from the form; on success the screen asking to confirm it follows. */
suspend fun submitCoroutine(activity: RegisterActivity) {
    // Only the email is trimmed; the password keeps any surrounding spaces.
    val email = activity.findViewById<AppCompatEditText>(ViewIds.email_field).text.toString().trim()
    val password = activity.findViewById<AppCompatEditText>(ViewIds.password_field).text.toString()
    activity.showProgress()
    // The !! throws when no country has been picked.
    val result = RegisterActivity.accessBeehiveRepository(activity).createUser(email, password,
        RegisterActivity.getCountry(activity)!!.code, RegisterActivity.isEmailsFromNeato(activity), Locale.getDefault().toString())
    activity.hideProgress()
    if (result.status == ApiResource.ResponseStatus.SUCCESS) {
        activity.startActivity(Intent(activity, RegisterSuccessMessageActivity::class.java))
    } else {
        activity.showDialog(activity.getString(R.string.cannot_create_account), result.errorMessage, false,
            ErrorDialogCallbacks, null, null, R.string.ok, -1, -1)
    }
}
