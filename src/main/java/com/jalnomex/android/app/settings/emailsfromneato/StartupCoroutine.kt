package com.jalnomex.android.app.settings.emailsfromneato

import androidx.appcompat.widget.SwitchCompat
import com.jalnomex.android.ViewIds
import com.jalnomex.android.data.ApiResource
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Shows the account's email-updates choice as the server has it. The value is stored before the
 * switch is set, so the switch's listener sees no change to send.
 */
class StartupCoroutine(
    private val activity: EmailFromNeatoActivity,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val user = activity.beehiveRepository.getUser()
        if (user.status == ApiResource.ResponseStatus.SUCCESS) {
            // optBoolean gives false when the response has no newsletter field.
            val enabled = user.data.optBoolean("newsletter")
            activity.setEmailUpdatesEnabled(enabled)
            (activity.findCachedView(ViewIds.switchReceiveEmailUpdate) as SwitchCompat).isChecked = enabled
        } else {
            // When the user cannot be read, the switch and the stored value are left as they are.
            activity.showMessage(user.errorMessage)
        }
    }
}
