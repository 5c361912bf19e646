/*
 * Writes a minute count as hours and zero-padded minutes: 125.4 rounds to 125 and reads 2:05.
 */
package com.jalnomex.android.app.robot.statistics.formatter

import java.util.Locale

/** Minutes as hours and minutes, "h:mm". */
class CleaningTimeFormatter : AreaFormatter {
    override fun format(value: Double): String {
        val minutes = Math.round(value)
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60)
    }
}
