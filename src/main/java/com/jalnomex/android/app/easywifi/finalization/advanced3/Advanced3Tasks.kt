package com.jalnomex.android.app.easywifi.finalization.advanced3

import android.content.DialogInterface
import com.jalnomex.android.R
import com.jalnomex.android.data.ApiResource
import kotlinx.coroutines.CoroutineScope

/** Every second while the screen shows: is the phone still on the robot's access point? */
class ProgressPollTask(private val activity: EasyConnectFinalAdvanced3Activity) : Runnable {
    override fun run() = activity.checkRobotConnection()
}

/**
 * Asks the robot how far it has got; a new step or error is shown. Steps: 1 joins the home
 * network, 2 gets an address, 3 reaches the internet, 4 registers with the servers, 5 is online.
 */
class PollConnectionCoroutine(private val activity: EasyConnectFinalAdvanced3Activity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without the access-point details there is nothing to ask, so this tick is skipped.
        val info = activity.wifiInfo ?: return
        // A missing reply leaves the shown step and error as they are.
        val progress = activity.getRobotStatusStore().getProgress(info) ?: return
        // optInt gives 0 for a missing key, so a reply without "error" counts as no error.
        val step = progress.optInt("step")
        val error = progress.optInt("error")
        // An unchanged step and error mean nothing new, so a repeated reply neither redraws nor
        // repeats a message.
        if (step == activity.getProgressStep() && error == activity.getErrorCode()) return
        // Stored before anything is shown, so the next reply is compared against this one.
        activity.setProgressStep(step)
        activity.setErrorCode(error)
        // Any nonzero error marks the reported step as failed.
        if (error != 0) activity.showFailure(step) else activity.showStepSuccess(step)
    }
}

/** The phone left the robot's access point before the robot was done: the step it was on failed. */
class ConnectionFailureCoroutine(private val activity: EasyConnectFinalAdvanced3Activity) : suspend (CoroutineScope) -> Unit {
    /**
     * Fails the last step stored from the robot's replies.
     */
    override suspend fun invoke(scope: CoroutineScope) = activity.showFailure(activity.getProgressStep())
}

/** The robot is linked once the account lists it. */
class LoadRobotCoroutine(private val activity: EasyConnectFinalAdvanced3Activity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the robot is not listed yet, the row stays as it is and a later call may find it.
        if (isListed(activity)) activity.showStep4Success()
    }
}

/** The robot is done: the last row shows whether the account now lists it. */
class FinishSetupCoroutine(private val activity: EasyConnectFinalAdvanced3Activity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (isListed(activity)) {
            activity.showStep4Success()
        } else {
            activity.showMessage(activity.getString(R.string.robot_not_registered_on_servers))
        }
    }
}

/**
 * True only when the account's reply lists a robot with the setup's serial.
 */
private suspend fun isListed(activity: EasyConnectFinalAdvanced3Activity): Boolean {
    // Without a serial there is nothing to match, so the robot counts as not listed.
    val serial = activity.wifiInfo?.serial ?: return false
    val reply = activity.beehiveRepository.getRobots()
    val robots = reply.data?.optJSONArray("robots")
    // A failed reply, or one without a robots array, counts as not listed.
    if (reply.status != ApiResource.ResponseStatus.SUCCESS || robots == null) return false
    // Serials are compared ignoring case, e.g. "abc1" matches "ABC1".
    return (0 until robots.length()).any { serial.equals(robots.getJSONObject(it).optString("serial"), ignoreCase = true) }
}

/** OK on the not-connected dialog closes it. */
class RetryDialogListener(private val activity: EasyConnectFinalAdvanced3Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
