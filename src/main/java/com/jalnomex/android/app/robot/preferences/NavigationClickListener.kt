package com.jalnomex.android.app.robot.preferences

import android.view.View

/** The toolbar's close button leaves the settings. */
class NavigationClickListener(private val activity: RobotSettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Ends the settings screen; nothing is saved or sent here.
        activity.finish()
    }
}
