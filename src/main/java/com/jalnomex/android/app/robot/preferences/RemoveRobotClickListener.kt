/*
 * Handles the confirm button of the remove-robot question. It closes the dialog, then on the
 * activity's scope asks the repository to delete the robot by serial, with progress shown during
 * the call. On success it opens home, otherwise it shows the returned error message.
 */
package com.jalnomex.android.app.robot.preferences

import android.content.DialogInterface
import com.jalnomex.android.data.ApiResource
import kotlinx.coroutines.launch

/** Unlinks the robot from the account, then opens a fresh home screen without it. */
class RemoveRobotClickListener(private val activity: RobotSettingsActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.scope.launch {
            activity.showProgress()
            val result = activity.beehiveRepository.deleteRobot(activity.robot.serial)
            activity.hideProgress()
            if (result.status == ApiResource.ResponseStatus.SUCCESS) {
                activity.openHome()
            } else {
                activity.showMessage(result.errorMessage)
            }
        }
    }
}
