/*
 * Keeps one schedule event and rebuilds all seven day rows from it after every change. attach must
 * run first, because it sets the activity that selectDay, goBack and the row building use, and it
 * shows the first rows. Taps edit the event in place, and goBack hands that same event back to the
 * caller.
 */
package com.jalnomex.android.app.schedule.advanced.choosedays

import android.app.Activity
import android.content.Intent
import android.text.format.DateFormat
import com.jalnomex.android.R
import com.jalnomex.android.app.schedule.advanced.choosedays.model.DaySelection
import com.jalnomex.android.app.schedule.advanced.model.ScheduleEvent2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Chooses the days of an event: any weekdays (dayId 0 = Sunday) for a recurring one, one date of
 * the coming week (dayId = days from today) for a one-off. Back hands the event to the screen that
 * asked, as "EVENT".
 */
class ChooseDaysPresenter : ChooseDaysContract.Presenter {
    private lateinit var activity: RobotSchedulingAdvancedChooseDaysActivity
    private var event = ScheduleEvent2()

    fun attach(view: RobotSchedulingAdvancedChooseDaysActivity, event: ScheduleEvent2?) {
        activity = view
        this.event = event ?: ScheduleEvent2()
        view.presenter = this
        if (!this.event.recurring) view.showTitle(view.getString(R.string.schedule_advanced_date))
        view.setDays(selection())
    }

    override fun selectDay(dayId: Int) {
        if (!event.recurring) {
            // A one-off holds a single date, so a tap replaces any earlier date instead of
            // toggling it.
            event.date = SimpleDateFormat(ScheduleEvent2.DATE_FORMAT, Locale.US).format(day(dayId).time)
        } else if (!event.days.remove(dayId)) {
            event.days.add(dayId)
            event.days.sort()
        }
        activity.setDays(selection())
    }

    override fun goBack() {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("EVENT", event))
        activity.finish()
    }

    private fun selection() = DaySelection((0..6).map {
        if (event.recurring) {
            DaySelection.DayItem(it, it in event.days, activity.getString(WEEKDAYS[it]))
        } else {
            val day = day(it).time
            // A row is selected when its date, written in the stored format, equals the event's
            // date. A stored date outside the coming seven days selects no row.
            DaySelection.DayItem(it, SimpleDateFormat(ScheduleEvent2.DATE_FORMAT, Locale.US).format(day) == event.date,
                DateFormat.getMediumDateFormat(activity).format(day))
        }
    })

    /**
     * Today moved forward by fromToday days, so dayId 0 is today and 6 is six days on.
     * Calendar.add carries over month and year ends.
     */
    private fun day(fromToday: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, fromToday) }

    private companion object {
        val WEEKDAYS = intArrayOf(R.string.every_sunday, R.string.every_monday, R.string.every_tuesday, R.string.every_wednesday,
            R.string.every_thursday, R.string.every_friday, R.string.every_saturday)
    }
}
