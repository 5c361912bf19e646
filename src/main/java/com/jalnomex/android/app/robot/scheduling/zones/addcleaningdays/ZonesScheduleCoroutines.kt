package com.jalnomex.android.app.robot.scheduling.zones.addcleaningdays

import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.CleaningMode
import com.jalnomex.android.app.robot.persistentmaps.FloorPlans
import com.jalnomex.android.app.robot.scheduling.base.addcleaningdays.sendSchedule
import com.jalnomex.android.helpers.preferences.PreferenceStore
import com.jalnomex.android.robotservices.scheduling.model.RobotSchedule
import com.jalnomex.android.robotservices.scheduling.model.ScheduleEvent
import com.jalnomex.android.utils.ScheduleFormatter

/** Loads the robot's floor plans and opens the zone picker on the entry's plan (else the first) with the entry's zones. */
internal suspend fun selectZonesCoroutine(activity: AddCleaningDaysZonesActivity) {
    val robot = activity.robot ?: return
    activity.showProgress()
    // A failed load counts as no plans, so the not-available message shows.
    val maps = FloorPlans.list(robot).orEmpty()
    activity.hideProgress()
    // The entry's plan id is matched with case ignored; without a match the first plan opens.
    val map = maps.firstOrNull { it.id.equals(activity.mapId, ignoreCase = true) } ?: maps.firstOrNull()
    if (map == null) {
        activity.showMessage(activity.getString(R.string.floor_plan_not_available))
    } else {
        // Empty ids are dropped before the picker sees them.
        activity.openZonesPicker(robot, map, ArrayList(activity.scheduleZoneIds.orEmpty().filter { it.isNotEmpty() }))
    }
}

/** Saves the screen's entry with its zones: one event per chosen day, in place of the edited entry. */
internal suspend fun saveScheduleCoroutine(activity: AddCleaningDaysZonesActivity) {
    val days = ScheduleFormatter.selectedDays(PreferenceStore.getString(activity, "SCHEDULE_REPEAT_DAYS_SELECTED", null))
    val mode = if (activity.ecoMode) CleaningMode.ECO else CleaningMode.TURBO
    // Empty ids are dropped. With none left, the events carry null rather than an empty list, e.g.
    // [""] gives null.
    val zones = activity.scheduleZoneIds.orEmpty().filter { it.isNotEmpty() }.ifEmpty { null }
    val events = otherEvents(activity)
    days.mapTo(events) { ScheduleEvent(ScheduleFormatter.formatStorageTime(activity.selectedTime), mode, it, zones, null, null) }
    sendSchedule(activity, activity.robot, RobotSchedule(activity.schedule.isEnabled, events))
}

/** The delete: saves the schedule without the edited entry. */
internal suspend fun deleteEntryCoroutine(activity: AddCleaningDaysZonesActivity) =
    sendSchedule(activity, activity.robot, RobotSchedule(activity.schedule.isEnabled, otherEvents(activity)))

/** The events of the other entries: those not at the edited start time, mode and zones. */
private fun otherEvents(activity: AddCleaningDaysZonesActivity) = ArrayList(activity.schedule.events.filterNot {
    // The zone lists must match in order, and a null list equals an empty one.
    it.name.equals(activity.editStartTime, ignoreCase = true) && it.mode === activity.mode &&
        it.roomIds.orEmpty() == activity.editZoneIds.orEmpty()
})
