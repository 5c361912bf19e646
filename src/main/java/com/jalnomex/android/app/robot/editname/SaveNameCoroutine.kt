/*
 * Reads the name field as typed, untrimmed, sends it with the robot's serial to the repository
 * behind a progress indicator, and on success stores it on the robot and in the activity's static
 * savedName before closing; on failure the server's message is shown and the screen stays open.
 */
package com.jalnomex.android.app.robot.editname

import androidx.appcompat.widget.AppCompatEditText
import com.jalnomex.android.ViewIds
import com.jalnomex.android.data.ApiResource
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Saves the typed name on the account server; on success the settings screen shows it on return. */
class SaveNameCoroutine(
    private val activity: RobotEditNameActivity,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val robot = activity.robot
        val name = activity.findViewById<AppCompatEditText>(ViewIds.nameField).text.toString()
        activity.showProgress()
        val result = RobotEditNameActivity.beehiveRepositoryOf(activity).renameRobot(robot.serial, name)
        activity.hideProgress()
        if (result.status == ApiResource.ResponseStatus.SUCCESS) {
            robot.name = name
            RobotEditNameActivity.savedName = name
            activity.finish()
        } else {
            activity.showMessage(result.errorMessage)
        }
    }
}
