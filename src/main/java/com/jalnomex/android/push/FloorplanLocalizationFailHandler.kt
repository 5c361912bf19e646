package com.jalnomex.android.push

import com.jalnomex.android.R

/**
 * The robot could not tell where it is on its floor plan: start a new exploration, clean without
 * the floor plan, or go to base.
 */
class FloorplanLocalizationFailHandler(private val serial: String, private val payload: String?) {
    /**
     * Replaces any floor plan notification of this robot, since all of them share the serial as
     * id.
     */
    fun handle() {
        FloorplanFailNotification.show(serial, payload,
            R.string.push_new_exploration to "STOP_AND_START_EXPLORATION",
            R.string.clean_anyway_without_nogo_lines to "CLEAN_ANYWAY",
            R.string.dashboard_dock to "DOCK")
    }
}
