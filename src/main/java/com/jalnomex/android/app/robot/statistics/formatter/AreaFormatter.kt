package com.jalnomex.android.app.robot.statistics.formatter

/** Gives a chart value its text. */
interface AreaFormatter {
    /**
     * Implementations may convert the unit before giving the text.
     */
    fun format(value: Double): String
}
