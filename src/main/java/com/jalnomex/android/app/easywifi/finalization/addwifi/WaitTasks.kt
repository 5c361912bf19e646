package com.jalnomex.android.app.easywifi.finalization.addwifi

import android.content.DialogInterface
import com.jalnomex.android.app.robot.model.Robot
import kotlinx.coroutines.CoroutineScope

/** Every second: the timer moves on (and may time out) and the robot server is asked again. */
class PollRunnable(private val activity: EasyConnectWaitRobotReconnectionActivity) : Runnable {
    override fun run() = activity.runOnUiThread {
        activity.updateTimer()
        activity.launchRobotCheck()
    }
}

/** Once the robot server reports the robot online, the wait is over. */
class RobotStatusCheck(
    private val activity: EasyConnectWaitRobotReconnectionActivity,
    private val robot: Robot
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val state = activity.nucleoRepository.getRobotState(robot)
        // Only when no dialog is showing, so an open dialog never gets a second one stacked on it.
        // A null dialog counts as not showing.
        if (state.isOnline && activity.dialog?.isShowing != true) {
            // Polling stops before the dialog appears, so later ticks do not ask the server again.
            activity.stopPolling()
            activity.showRobotOnlineDialog()
        }
    }
}

/** OK on the robot-online dialog: home. */
class RobotOnlineListener(private val activity: EasyConnectWaitRobotReconnectionActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = activity.navigateHome()
}

/** OK on the not-connected dialog: home. */
class RobotNotConnectedListener(private val activity: EasyConnectWaitRobotReconnectionActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = activity.navigateHome()
}

/** The not-connected dialog's router question only closes it. */
object NoOpListener : DialogInterface.OnClickListener {
    /**
     * Only closes the dialog. This listener does not leave the wait screen.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
