package com.jalnomex.android.utils

import android.text.format.DateFormat
import com.jalnomex.android.NeatoApplication
import org.json.JSONObject
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Times and repeat days of the schedule screens. A schedule time is kept as "HH:mm"; the chosen
 * days travel as JSON keyed by day, 0 = Sunday to 6 = Saturday, e.g. {"1": true, "3": false},
 * where only true counts.
 */
object ScheduleFormatter {

    /**
     * Locale.US keeps the digits ASCII whatever the device language, so stored and parsed times
     * agree.
     */
    @JvmStatic
    fun formatStorageTime(time: Date?): String? = time?.let { SimpleDateFormat("HH:mm", Locale.US).format(it) }

    @JvmStatic
    fun parseStorageTime(text: String?): Date? = try {
        // Parsing is lenient, so "25:00" parses as 01:00 of the following day. Text that only
        // starts with a time also parses.
        text?.let { SimpleDateFormat("HH:mm", Locale.US).parse(it) }
    } catch (e: ParseException) {
        null
    }

    /** The time as the device shows times (12 or 24 hour). */
    @JvmStatic
    fun formatTime(time: Date?): String? = time?.let { DateFormat.getTimeFormat(NeatoApplication.getAppContext()).format(it) }

    /** A stored "HH:mm" time as the device shows times. */
    @JvmStatic
    fun formatTime(time: String?): String? = formatTime(parseStorageTime(time))

    @JvmStatic
    fun selectedDays(json: String?): List<Int> = try {
        // Null gives no days. Malformed JSON is caught below and also gives none.
        val days = JSONObject(json ?: "{}")
        (0..6).filter { days.optBoolean(it.toString()) }
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * Valid only when at least one day is true.
     */
    @JvmStatic
    fun isRepeatSelectionValid(json: String): Boolean = selectedDays(json).isNotEmpty()

    /**
     * Only chosen days are written. Absent days read as not chosen.
     */
    @JvmStatic
    fun toJson(days: List<Int>): JSONObject = JSONObject().apply { days.forEach { put(it.toString(), true) } }

    /** The chosen days' short names in the order of the locale's week, e.g. "Mon, Wed"; "" when none. */
    @JvmStatic
    fun describeRepeatDays(json: String?): String {
        val names = DateFormatSymbols.getInstance().shortWeekdays
        // Calendar days run from 1 (Sunday) to 7, so minus one matches the 0 = Sunday keys. With
        // Monday first, (day - first + 7) % 7 puts Sunday last: (0 - 1 + 7) % 7 = 6.
        val first = Calendar.getInstance().firstDayOfWeek - 1
        // shortWeekdays is indexed by Calendar day and index 0 is empty, hence it + 1.
        return selectedDays(json).sortedBy { (it - first + 7) % 7 }.joinToString(", ") { names[it + 1] }
    }

    /** The phone's clock; the easy Wi-Fi screens time their waits with it. */
    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** Minutes east of UTC at the calendar's moment, daylight saving included. */
    @JvmStatic
    fun getUtcOffset(calendar: Calendar): Int =
        (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 60000
}
