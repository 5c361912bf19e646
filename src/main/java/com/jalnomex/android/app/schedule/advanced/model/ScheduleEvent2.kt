package com.jalnomex.android.app.schedule.advanced.model

import com.jalnomex.android.app.robot.model.CleaningMode
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.model.RobotState
import com.jalnomex.android.clients.nucleo.NucleoRepository
import org.json.JSONArray
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import java.io.Serializable

/**
 * One event of an advanced schedule, as the robot keeps it: {"type": "cleaning" | "quietTime",
 * "recurring": true, "days": [1, 3], "date": "2024-05-17", "startTime": "07:30", "endTime": "22:00",
 * "mode": 1, "extraCare": false}. A recurring event runs on its days (0 = Sunday), another once on
 * its date; endTime belongs to quiet time, mode (a CleaningMode value) and extraCare to cleanings.
 */
data class ScheduleEvent2(
    var type: String = CLEANING,
    var recurring: Boolean = true,
    var days: ArrayList<Int> = ArrayList(),
    var date: String? = null,
    var startTime: String = "09:00",
    var endTime: String? = null,
    var mode: Int = CleaningMode.TURBO.value,
    var extraCare: Boolean = false
) : Serializable {

    /**
     * putOpt leaves out a null date or endTime, and listFromJson reads their absence back as null.
     */
    fun toJson(): JSONObject = JSONObject().put("type", type).put("recurring", recurring).put("days", JSONArray(days))
        .putOpt("date", date).put("startTime", startTime).putOpt("endTime", endTime).put("mode", mode).put("extraCare", extraCare)

    companion object {
        const val CLEANING = "cleaning"
        const val QUIET_TIME = "quietTime"
        const val DATE_FORMAT = "yyyy-MM-dd"

        /** The events of a schedule's data ({"events": [...]}); none when there is no data. */
        fun listFromJson(data: JSONObject?): ArrayList<ScheduleEvent2> {
            // Missing data or no events array gives an empty list.
            val events = data?.optJSONArray("events") ?: JSONArray()
            // An entry that is not an object, or a day that is not a number, throws JSONException.
            return ArrayList((0 until events.length()).map { i ->
                val e = events.getJSONObject(i)
                val days = e.optJSONArray("days") ?: JSONArray()
                // Missing fields default to cleaning, recurring, mode 0 and no extra care. A
                // missing startTime becomes "" rather than "09:00".
                ScheduleEvent2(e.optString("type", CLEANING), e.optBoolean("recurring", true),
                    ArrayList((0 until days.length()).map(days::getInt)), e.optString("date").ifEmpty { null },
                    e.optString("startTime"), e.optString("endTime").ifEmpty { null }, e.optInt("mode"), e.optBoolean("extraCare"))
            })
        }
    }
}

/**
 * Changes the robot's advanced schedule: reads its events, lets [change] edit them and sends them
 * back, keeping the schedule's enabled flag. Gives the reply of the last call made.
 */
suspend fun updateSchedule(robot: Robot, change: (ArrayList<ScheduleEvent2>) -> Unit): RobotState {
    // Resolved from Koin on each call, so Koin must be started first.
    val nucleo = KoinJavaComponent.get(NucleoRepository::class.java)
    val current = nucleo.getSchedule(robot)
    // A failed read is returned unchanged and nothing is written.
    if (current.result != "ok") return current
    val events = ScheduleEvent2.listFromJson(current.data).also(change)
    // Missing data or a missing flag sends enabled as false.
    return nucleo.setSchedule(robot, current.data?.optBoolean("enabled") ?: false, JSONArray(events.map { it.toJson() }))
}
