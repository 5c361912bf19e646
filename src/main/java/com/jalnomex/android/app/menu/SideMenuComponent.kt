package com.jalnomex.android.app.menu

import com.jalnomex.android.app.robot.model.Robot

/** Where the side menu's cells lead. */
interface SideMenuComponent {
    fun showDashboard()
    /**
     * Scheduling and floor planning both need the robot they open for.
     */
    fun openScheduling(robot: Robot)
    fun openFloorPlanning(robot: Robot)
    fun openShop()
    fun openHelp()
    fun openMySettings()
}
