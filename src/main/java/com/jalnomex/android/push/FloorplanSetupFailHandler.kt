package com.jalnomex.android.push

import com.jalnomex.android.R
import com.jalnomex.android.app.services.FloorPlanFailService

/** The exploration that sets up a floor plan failed: explore again, go to base, or cancel. */
class FloorplanSetupFailHandler(private val serial: String, private val payload: String?) {
    /**
     * Replaces any floor plan notification of this robot, since all of them share the serial as
     * id.
     */
    fun handle() {
        FloorplanFailNotification.show(serial, payload,
            R.string.tryagain to "TRY_AGAIN_EXPLORATION",
            R.string.dashboard_dock to "DOCK",
            R.string.cancel to FloorPlanFailService.getCancelAction())
    }
}
