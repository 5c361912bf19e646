package com.jalnomex.android.app.robot.statistics

import com.jalnomex.android.app.robot.model.CleaningMode
import com.jalnomex.android.app.robot.statistics.localstats.model.CleaningDay
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

/**
 * A robot's finished cleanings as its server gives them (NucleoRepository.getCleaningHistory;
 * none when data is null), grouped by calendar day from the first cleaning's day to today, oldest
 * first: the charts' days. Times are in seconds, areas in m²; averages are per cleaning.
 */
class CleaningHistory(data: JSONObject?) {
    class Cleaning(val id: String, val start: Date, val duration: Int, val area: Double, val mode: CleaningMode, val charging: Int)

    val cleanings = ArrayList<Cleaning>()
    /** Each chart day's cleanings. */
    val days = ArrayList<List<Cleaning>>()
    private val dates = ArrayList<Date>()

    init {
        val list = data?.optJSONArray("cleanings")
        for (i in 0 until (list?.length() ?: 0)) {
            val c = list!!.getJSONObject(i)
            // getString and getLong throw JSONException when "id" or "start" is missing. The other
            // fields default to 0. "start" is in epoch milliseconds.
            cleanings.add(Cleaning(c.getString("id"), Date(c.getLong("start")), c.optInt("duration"),
                c.optDouble("area", 0.0), CleaningMode.fromValue(c.optInt("mode")), c.optInt("charging")))
        }
        if (cleanings.isNotEmpty()) {
            // Days run from the first listed cleaning's local midnight through today's. A cleaning
            // outside that range is in no day.
            val day = midnight(cleanings.first().start)
            val end = midnight(Date())
            while (!day.after(end)) {
                val from = day.time
                // Calendar adds a calendar day, so a 23- or 25-hour DST day still ends at the next
                // midnight. Moving on before filtering makes day.time the exclusive end.
                day.add(Calendar.DAY_OF_MONTH, 1)
                // dates and days grow together; series reads both by the same index.
                dates.add(from)
                days.add(cleanings.filter { !it.start.before(from) && it.start.before(day.time) })
            }
        }
    }

    val cleaningTime get() = cleanings.sumOf { it.duration }
    val chargingTime get() = cleanings.sumOf { it.charging }
    val area get() = cleanings.sumOf { it.area }

    /**
     * Zero when there are no cleanings, instead of dividing by zero.
     */
    fun average(total: Double) = if (cleanings.isEmpty()) 0.0 else total / cleanings.size

    /** Each day's cleaning time in minutes, as whole hours and the minutes left. */
    fun cleaningTimes() = series(true) { minutes(it.sumOf { c -> c.duration }) }

    /** Each day's cleaning and charging time in minutes. */
    fun cleaningAndChargingTimes() = series(false) { minutes(it.sumOf { c -> c.duration + c.charging }) }

    fun areas() = series(false) { it.sumOf { c -> c.area } }

    private fun series(hours: Boolean, value: (List<Cleaning>) -> Double) = ArrayList(days.indices.map {
        val total = value(days[it])
        val whole = if (hours) total.toInt() / 60 else 0
        // With 5400 s in a day, the value is 90 minutes, giving 30.0, hours 1, minutes 30. An
        // empty day gets mode TURBO.
        CleaningDay(dates[it], total - whole * 60, whole, if (hours) total.toInt() % 60 else 0, days[it].size,
            days[it].lastOrNull()?.mode ?: CleaningMode.TURBO)
    })

    /**
     * Rounds halves up, so 150 s gives 3 minutes.
     */
    private fun minutes(seconds: Int) = Math.round(seconds / 60.0).toDouble()

    private fun midnight(date: Date) = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
