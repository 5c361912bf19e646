package com.jalnomex.android.app.robot.scheduling.base.addcleaningdays

import android.content.DialogInterface
import com.jalnomex.android.app.robot.model.CleaningMode
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.helpers.preferences.PreferenceStore
import com.jalnomex.android.robotservices.scheduling.model.RobotSchedule
import com.jalnomex.android.robotservices.scheduling.model.ScheduleEvent
import com.jalnomex.android.utils.ScheduleEventLoader
import com.jalnomex.android.utils.ScheduleFormatter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/** Saves the screen's entry: one event per chosen day at the chosen time and profile, in place of the edited entry. */
class SaveScheduleJob(private val activity: AddCleaningDaysActivity) {
    suspend fun run() {
        // The days come from the JSON that the repeat-days screen stored under this key.
        val days = ScheduleFormatter.selectedDays(PreferenceStore.getString(activity, "SCHEDULE_REPEAT_DAYS_SELECTED", null))
        // Any mode but eco is saved as TURBO.
        val mode = if (activity.ecoMode) CleaningMode.ECO else CleaningMode.TURBO
        val events = otherEvents(activity)
        // Each chosen day gets an event at the same time and mode, added after the other entries.
        days.mapTo(events) { ScheduleEvent(ScheduleFormatter.formatStorageTime(activity.selectedTime), mode, it, null, null, null) }
        // This replaces the robot's whole schedule; the enabled flag is kept.
        sendSchedule(activity, activity.getRobot(), RobotSchedule(activity.schedule.isEnabled, events))
    }
}

/** Reloads the robot's schedule into the screen. */
class SyncScheduleJob(private val activity: AddCleaningDaysActivity) {
    suspend fun run() {
        val reply = KoinJavaComponent.get(NucleoRepository::class.java).getSchedule(activity.getRobot() ?: return)
        // With no robot nothing is asked. A reply other than "ok" keeps the old schedule.
        if (reply.result == "ok") activity.schedule = ScheduleEventLoader.fromJson(reply.data)
    }
}

/** The delete dialog's remove button: saves the schedule without the edited entry. */
class RemoveEntryListener(private val activity: AddCleaningDaysActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        MainScope().launch {
            sendSchedule(activity, activity.getRobot(), RobotSchedule(activity.schedule.isEnabled, otherEvents(activity)))
        }
    }
}

/** The events of the other entries: those not at the edited start time in the edited mode. */
private fun otherEvents(activity: AddCleaningDaysActivity) = ArrayList(activity.schedule.events.filterNot {
    // Entries match by start time, case ignored, and by the very same mode object, so every day of
    // the edited entry goes at once.
    it.name.equals(activity.editStartTime, ignoreCase = true) && it.mode === activity.cleaningMode
})

/** Sends [schedule] as the robot's whole schedule and closes [activity] once the robot took it. */
internal suspend fun sendSchedule(activity: BaseActivity, robot: Robot?, schedule: RobotSchedule) {
    activity.showProgress()
    val reply = KoinJavaComponent.get(NucleoRepository::class.java)
        .setSchedule(robot!!, schedule.isEnabled, ScheduleEventLoader.toJson(schedule.events))
    activity.hideProgress()
    if (reply.result == "ok") activity.finish() else activity.showGenericError()
}
