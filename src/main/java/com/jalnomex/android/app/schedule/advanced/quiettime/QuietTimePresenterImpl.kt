/*
 * Holds the quiet time switch and its start and end times as stored time strings. Those values
 * come either from events the screen passes in or from the robot's schedule, and after each change
 * the whole screen is redrawn. setRobot and setEvents come before load. save rereads the schedule,
 * writes it back with at most one quiet time event and closes on success. Both calls run in a
 * main-thread scope that stop cancels.
 */
package com.jalnomex.android.app.schedule.advanced.quiettime

import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.schedule.advanced.model.ScheduleEvent2
import com.jalnomex.android.app.schedule.advanced.model.updateSchedule
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.utils.ScheduleFormatter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import java.util.ArrayList
import java.util.Date

/**
 * Quiet time: the robot's schedule holds it as at most one "quietTime" event from its start to its
 * end time. Saving puts it, or when switched off its absence, into the robot's schedule.
 */
class QuietTimePresenterImpl(private val view: QuietTimeContract.QuietTimeView) : QuietTimeContract.QuietTimePresenter {
    private val scope = MainScope()
    private var robot: Robot? = null
    private var events: ArrayList<ScheduleEvent2>? = null
    private var enabled = false
    /**
     * These defaults stay when the schedule has no quiet time event, so switching on with nothing
     * loaded offers 22:00 to 07:00.
     */
    private var start = "22:00"
    private var end = "07:00"

    override fun setRobot(robot: Robot?) {
        this.robot = robot
    }

    override fun setEvents(events: ArrayList<ScheduleEvent2>?) {
        this.events = events
    }

    override fun load() {
        // return show(it) leaves load early, so events passed in win over fetching. With neither
        // events nor a robot, nothing is shown.
        events?.let { return show(it) }
        val robot = robot ?: return
        scope.launch {
            view.showProgress()
            val reply = KoinJavaComponent.get(NucleoRepository::class.java).getSchedule(robot)
            view.hideProgress()
            if (reply.result == "ok") show(ScheduleEvent2.listFromJson(reply.data)) else view.showError("")
        }
    }

    /**
     * Cancels a running load or save but keeps the scope alive, so load or save can launch again
     * later.
     */
    override fun stop() = scope.coroutineContext.cancelChildren()

    override fun onStartTimeClicked() = view.showStartTimePicker()

    override fun onEndTimeClicked() = view.showEndTimePicker()

    override fun setQuietTimeEnabled(enabled: Boolean) {
        this.enabled = enabled
        render()
    }

    override fun setStartTime(time: Date?) {
        // When the formatter gives null, the old value stays and no redraw happens.
        start = ScheduleFormatter.formatStorageTime(time) ?: return
        render()
    }

    override fun setEndTime(time: Date?) {
        end = ScheduleFormatter.formatStorageTime(time) ?: return
        render()
    }

    override fun save() {
        val robot = robot ?: return
        scope.launch {
            view.showProgress()
            val reply = updateSchedule(robot) { events ->
                events.removeAll { it.type == ScheduleEvent2.QUIET_TIME }
                if (enabled) events.add(ScheduleEvent2(type = ScheduleEvent2.QUIET_TIME, startTime = start, endTime = end))
            }
            view.hideProgress()
            if (reply.result == "ok") view.close() else view.showError("")
        }
    }

    private fun show(events: List<ScheduleEvent2>) {
        // Only the first quiet time event is read, and a missing endTime keeps the current end.
        val quiet = events.firstOrNull { it.type == ScheduleEvent2.QUIET_TIME }
        enabled = quiet != null
        quiet?.let {
            start = it.startTime
            end = it.endTime ?: end
        }
        render()
    }

    private fun render() {
        if (enabled) view.enableQuietTime() else view.disableQuietTime()
        view.showStartTime(ScheduleFormatter.formatTime(start))
        view.showEndTime(ScheduleFormatter.formatTime(end))
    }
}
