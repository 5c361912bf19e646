package com.jalnomex.android.app.settings.emailsfromneato

import android.widget.CompoundButton
import com.jalnomex.android.data.ApiResource
import kotlinx.coroutines.launch

/**
 * Saves a changed email-updates choice on the account server. When the server refuses, the switch
 * goes back to the stored value.
 */
class ReceiveEmailUpdateCheckedListener(private val activity: EmailFromNeatoActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        // Values matching the stored one are skipped. That covers the switch being set by code
        // after a load or a revert, so no request is sent for those.
        if (checked == activity.isEmailUpdatesEnabled()) {
            return
        }
        EmailFromNeatoActivity.getScope(activity).launch {
            val result = activity.beehiveRepository.setNewsletter(checked)
            if (result.status == ApiResource.ResponseStatus.SUCCESS) {
                activity.setEmailUpdatesEnabled(checked)
            } else {
                activity.showMessage(result.errorMessage)
                // Setting the switch back calls this listener again, but the value now matches and
                // the check above returns early.
                button.isChecked = activity.isEmailUpdatesEnabled()
            }
        }
    }
}
