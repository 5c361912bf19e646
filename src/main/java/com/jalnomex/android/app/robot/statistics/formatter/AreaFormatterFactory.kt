package com.jalnomex.android.app.robot.statistics.formatter

import com.jalnomex.android.utils.AreaUnitHelper

object AreaFormatterFactory {
    private const val SQUARE_FEET_PER_SQUARE_METRE = 10.7639

    /** A formatter of areas in m² that writes them in the unit the settings choose. */
    @JvmStatic
    fun create(): AreaFormatter {
        // Metric settings get the plain rounding formatter. Imperial ones convert first, so 10 m²
        // shows as 108.
        val whole = DefaultValueFormatter()
        return if (!AreaUnitHelper.isImperial()) whole else object : AreaFormatter {
            override fun format(value: Double) = whole.format(value * SQUARE_FEET_PER_SQUARE_METRE)
        }
    }
}
