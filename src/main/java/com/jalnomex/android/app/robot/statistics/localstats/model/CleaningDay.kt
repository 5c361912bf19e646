package com.jalnomex.android.app.robot.statistics.localstats.model

import com.jalnomex.android.app.robot.model.CleaningMode
import java.util.Date

/**
 * One bar of a chart: a day, its value (an area, or minutes; the time chart adds hours * 60), the
 * minutes over whole hours, its number of cleanings and the mode of its last one.
 */
data class CleaningDay(
    val date: Date?,
    val area: Double,
    val hours: Int,
    val minutes: Int,
    val cleanings: Int,
    val mode: CleaningMode
) {
    /**
     * Declared outside the constructor, so it is not part of equals, hashCode or copy.
     */
    var isSelected = false
}
