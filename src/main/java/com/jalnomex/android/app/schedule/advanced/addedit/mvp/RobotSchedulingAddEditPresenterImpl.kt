/*
 * Keeps the event the screen opened with apart from a working copy and redraws the whole form from
 * both after each change. On save or delete it passes a list edit to updateSchedule inside a
 * main-thread coroutine. setRobot and setScheduleEvent come first; start then fixes the opened
 * event, and later setScheduleEvent calls only replace the working copy. Save refuses a recurring
 * event without days. A reply whose result is "ok" closes the screen; any other reply shows an
 * error.
 */
package com.jalnomex.android.app.schedule.advanced.addedit.mvp

import android.app.Activity
import android.content.Intent
import android.text.format.DateFormat
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.CleaningMode
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.schedule.advanced.choosedays.RobotSchedulingAdvancedChooseDaysActivity
import com.jalnomex.android.app.schedule.advanced.model.ScheduleEvent2
import com.jalnomex.android.app.schedule.advanced.model.updateSchedule
import com.jalnomex.android.helpers.features.FeatureFlags
import com.jalnomex.android.robots.capabilities.RobotCapabilities
import com.jalnomex.android.utils.ScheduleFormatter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Edits a copy of one advanced event and saves it into the robot's schedule in place of the event
 * the screen was opened with, or adds it. The days come back from the choose-days screen, which
 * [activity] starts for request code 100.
 */
class RobotSchedulingAddEditPresenterImpl(
    private val view: RobotSchedulingAddEditView,
    private val activity: Activity
) : RobotSchedulingAddEditPresenter {
    /**
     * MainScope runs on the main thread; release cancels only its children, so the presenter can
     * save again afterwards.
     */
    private val scope = MainScope()
    /**
     * Stays null until setRobot is called; without a robot, update sends nothing.
     */
    private var robot: Robot? = null
    /**
     * The event that save and delete remove from the schedule; null means the screen adds a new
     * event.
     */
    private var original: ScheduleEvent2? = null
    private var event = ScheduleEvent2()
    /**
     * Once true, setScheduleEvent keeps original and redraws at once.
     */
    private var started = false

    override fun setRobot(robot: Robot?) {
        this.robot = robot
    }

    override fun setScheduleEvent(event: ScheduleEvent2?) {
        // Before start, the passed event becomes the one to replace; later calls change only the
        // working copy.
        if (!started) original = event
        val eco = FeatureFlags.isEnabled(activity, R.bool.feature_default_eco_mode)
        // The copy gets its own days list, so edits to it leave original equal to the schedule
        // entry that remove has to match. A null event starts a new one in eco or turbo mode,
        // depending on the feature flag.
        this.event = event?.copy(days = ArrayList(event.days)) ?: ScheduleEvent2(mode = (if (eco) CleaningMode.ECO else CleaningMode.TURBO).value)
        if (started) show()
    }

    override fun start() {
        started = true
        show()
    }

    override fun release() = scope.coroutineContext.cancelChildren()

    override fun onDateClicked() = activity.startActivityForResult(
        Intent(activity, RobotSchedulingAdvancedChooseDaysActivity::class.java).putExtra("EVENT", event), 100)

    override fun onHourClicked() {
        // Starts from now and uses the stored start time when it parses, so a new event opens the
        // picker at the current time.
        val time = Calendar.getInstance()
        ScheduleFormatter.parseStorageTime(event.startTime)?.let { time.time = it }
        view.showTimePicker(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE))
    }

    override fun setTime(time: Date?) {
        // A time that can't be formatted leaves the event and the screen unchanged.
        event.startTime = ScheduleFormatter.formatStorageTime(time) ?: return
        show()
    }

    override fun onProfileClicked() {
        // Toggles eco to turbo; any other mode value becomes eco.
        event.mode = (if (event.mode == CleaningMode.ECO.value) CleaningMode.TURBO else CleaningMode.ECO).value
        show()
    }

    override fun onRecurringChanged(recurring: Boolean) {
        event.recurring = recurring
        // A one-time event needs a date; without one it gets today's, formatted with the US locale
        // in the storage format.
        if (!recurring && event.date == null) event.date = SimpleDateFormat(ScheduleEvent2.DATE_FORMAT, Locale.US).format(Date())
        show()
    }

    override fun onExtraCareChanged(extraCare: Boolean) {
        // Only stored; the screen is not redrawn.
        event.extraCare = extraCare
    }

    override fun onSaveClicked() {
        // The alert title depends on whether the event is being added or edited.
        if (event.recurring && event.days.isEmpty()) {
            view.showAlertDialog(activity.getString(if (original == null) R.string.cant_add_repeating_days else R.string.cant_edit_repeating_days),
                activity.getString(R.string.select_repeating_days_message))
            return
        }
        // Removes the opened event by equality and then appends the copy, so an edit replaces the
        // entry and an add only appends.
        update { events -> original?.let { events.remove(it) }; events.add(event) }
    }

    override fun onDeleteClicked() = update { events -> original?.let { events.remove(it) } }

    private fun update(change: (ArrayList<ScheduleEvent2>) -> Unit) {
        // Without a robot, nothing is sent.
        val robot = robot ?: return
        scope.launch {
            view.showLoader()
            val reply = updateSchedule(robot, change)
            view.hideLoader()
            // Success is a case-sensitive match on "ok"; a failure passes an empty reason to
            // showError.
            if (reply.result == "ok") view.closeScreen() else view.showError("")
        }
    }

    /**
     * Redraws every field from original and the working copy; each change that affects the display
     * calls it.
     */
    private fun show() {
        view.setScreenTitle(activity.getString(if (original == null) R.string.title_activity_add_cleaning_days else R.string.title_activity_edit_cleaning_days))
        if (original == null) view.hideDeleteButton() else view.showDeleteButton()
        if (event.recurring) view.checkRecurringSwitch() else view.uncheckRecurringSwitch()
        view.setDateOrDaysLabel(activity.getString(if (event.recurring) R.string.schedule_advanced_days else R.string.schedule_advanced_date))
        // A recurring event shows its days, described from their JSON form. A one-time event shows
        // its date in the device's medium format, or null when it has no date.
        view.setDateText(if (event.recurring) ScheduleFormatter.describeRepeatDays(ScheduleFormatter.toJson(event.days).toString())
            else event.date?.let { DateFormat.getMediumDateFormat(activity).format(SimpleDateFormat(ScheduleEvent2.DATE_FORMAT, Locale.US).parse(it)) })
        view.setHourText(ScheduleFormatter.formatTime(event.startTime))
        // The profile and navigation rows show only when the robot's capabilities report profile
        // support; with no robot or no capabilities they are hidden.
        if (RobotCapabilities.forRobot(robot)?.supportsProfile() == true) {
            view.showProfile()
            view.showNavigationMode()
        } else {
            view.hideProfile()
            view.hideNavigationMode()
        }
        view.setProfileText(activity.getString(if (event.mode == CleaningMode.ECO.value) R.string.eco else R.string.turbo))
        if (event.extraCare) view.checkExtraCareSwitch() else view.uncheckExtraCareSwitch()
    }
}
