package com.jalnomex.android.app.signin

import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatEditText
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.app.signin.fingerprint.FingerprintHelper
import com.jalnomex.android.data.ApiResource
import com.jalnomex.android.helpers.http.RobotUrlBuilder
import com.jalnomex.android.helpers.preferences.PreferenceStore
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Signs in with the typed email and password. On success it keeps the session and the account's
 * country for the robot addresses, registers the push id when there is one, keeps the credentials
 * for fingerprint sign-in when the box is ticked, and opens home; on failure it shows the server's
 * reason.
 */
class SignInCoroutine(
    private val activity: SignInActivity,
    private val gcmRegId: String?,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The email is trimmed as on the change-email form; the password is sent untouched.
        val email = (activity.findCachedView(ViewIds.email_field) as AppCompatEditText).text.toString().trim()
        val password = (activity.findCachedView(ViewIds.password_field) as AppCompatEditText).text.toString()
        activity.showProgress()
        val result = activity.beehiveRepository.login(email, password)
        // On failure nothing is stored and progress is hidden before the dialog. On success the
        // overlay stays up until home opens.
        if (result.status != ApiResource.ResponseStatus.SUCCESS) {
            activity.hideProgress()
            activity.showDialog(activity.getString(R.string.title_activity_signin), result.errorMessage, true,
                null, null, null, R.string.ok, -1, -1)
            return
        }
        val context = activity.applicationContext
        // getString throws when the response has no access_token, so nothing is stored from a
        // success without one.
        PreferenceStore.putString(context, "ACCESS_TOKEN", result.data.getString("access_token"))
        PreferenceStore.putString(context, "USER_ID", email)
        PreferenceStore.putBoolean(context, "REMEMBER_ME", true)
        // getJSONObject requires the user object; optString gives an empty code when country_code
        // is absent.
        RobotUrlBuilder.setCountryCode(result.data.getJSONObject("user").optString("country_code"))
        if (gcmRegId != null) {
            // The app version is 0 when none was saved.
            activity.beehiveRepository.registerPushToken(gcmRegId, PreferenceStore.getInt(context, "GCM_APP_VERSION", 0))
        }
        // Credentials are kept only with hardware present, a fingerprint enrolled and the box
        // ticked. Otherwise any stored earlier stay as they were.
        if (FingerprintHelper.isFingerprintSupported(context) && FingerprintHelper.hasEnrolledFingerprints(context)
            && (activity.findCachedView(ViewIds.fingerPrintCheckBox) as CheckBox).isChecked) {
            // The key is made before the credentials are stored, so a later fingerprint prompt has
            // a key to initialise the cipher with.
            FingerprintHelper.createKey(SignInActivity.accessKeyStore(activity), SignInActivity.accessKeyGenerator(activity),
                SignInActivity.getDefaultKey())
            FingerprintHelper.storeCredentials(context, email, password)
        }
        SignInActivity.accessOpenHome(activity)
    }
}
