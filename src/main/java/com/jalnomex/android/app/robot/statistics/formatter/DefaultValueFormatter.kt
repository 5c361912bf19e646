package com.jalnomex.android.app.robot.statistics.formatter

/** The value rounded to a whole number. */
class DefaultValueFormatter : AreaFormatter {
    /**
     * Math.round rounds halves up: 2.5 gives 3, and -2.5 gives -2.
     */
    override fun format(value: Double) = Math.round(value).toString()
}
