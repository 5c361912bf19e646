package com.jalnomex.android.push

import com.jalnomex.android.R
import com.jalnomex.android.app.services.FloorPlanFailService

/** The robot could not load its floor plan for a cleaning: try again, clean without it, or cancel. */
class FloorplanLoadFailHandler(private val serial: String, private val payload: String?) {
    /**
     * Replaces any floor plan notification of this robot, since all of them share the serial as
     * id.
     */
    fun handle() {
        FloorplanFailNotification.show(serial, payload,
            R.string.tryagain to FloorPlanFailService.getTryAgainMapCleaningAction(),
            R.string.clean_anyway_without_nogo_lines to "CLEAN_ANYWAY",
            R.string.cancel to FloorPlanFailService.getCancelAction())
    }
}
