package com.jalnomex.android.utils

import com.jalnomex.android.app.robot.model.CleaningMode
import com.jalnomex.android.robotservices.scheduling.model.RobotSchedule
import com.jalnomex.android.robotservices.scheduling.model.ScheduleEvent
import org.json.JSONArray
import org.json.JSONObject

/**
 * A robot's schedule as the robot keeps it: {"enabled": true, "events": [{"startTime": "07:30",
 * "mode": 1, "day": 1, "zoneIds": ["..."]}, ...]}, one event per day of an entry (day 0 = Sunday,
 * mode a CleaningMode value, zoneIds only when the entry names zones). In a ScheduleEvent the start
 * time is the name, the day the duration and the zones the room ids.
 */
object ScheduleEventLoader {

    /** The events by day; a later event on the same day replaces an earlier one. */
    @JvmStatic
    fun parseEventsByDay(schedule: RobotSchedule?): HashMap<Int, ScheduleEvent> =
        HashMap(schedule?.events.orEmpty().associateBy { it.duration })

    /**
     * A null json or a missing "events" gives a disabled, empty schedule. Missing fields read as
     * "", 0 or false instead of failing.
     */
    @JvmStatic
    fun fromJson(json: JSONObject?): RobotSchedule {
        val events = json?.optJSONArray("events") ?: JSONArray()
        return RobotSchedule(json?.optBoolean("enabled") ?: false, ArrayList((0 until events.length()).map {
            // Throws JSONException when an element of "events" isn't an object.
            val event = events.getJSONObject(it)
            val zones = event.optJSONArray("zoneIds")
            ScheduleEvent(event.optString("startTime"), CleaningMode.fromValue(event.optInt("mode")), event.optInt("day"),
                zones?.let { z -> (0 until z.length()).map(z::getString) }, null, null)
        }))
    }

    @JvmStatic
    fun toJson(events: List<ScheduleEvent>): JSONArray = JSONArray(events.map {
        // putOpt skips a null value, so an entry without zones gets no "zoneIds" key, which
        // fromJson reads back as null.
        JSONObject().put("startTime", it.name).put("mode", it.mode.value).put("day", it.duration)
            .putOpt("zoneIds", it.roomIds?.let { ids -> JSONArray(ids) })
    })
}
