package com.jalnomex.android.app.menu

/** The side menu as its presenter drives it. */
interface SideMenuView {
    fun selectRobotCell()
    fun selectSchedulingCell()
    fun selectFloorPlanningCell()
    fun selectMySettingsCell()
    fun setRobotName(name: String)
    fun setEmail(email: String)
    fun setFloorPlannerSubtitle(text: String)
    /**
     * Showing and enabling are separate calls, so a shown cell can still be disabled and must be
     * enabled on its own.
     */
    fun hideFloorPlanningCell()
    fun showFloorPlanningCell()
    fun enableFloorPlanningCell()
    fun disableFloorPlanningCell()
    fun showSchedulingCell()
    fun hideSchedulingCell()
    fun enableSchedulingCell()
    fun disableSchedulingCell()
    fun setRobotOnline()
    fun setRobotOffline()
    fun showMessage(message: String)
    fun showExplorationBadge()
    fun hideExplorationBadge()
    /** Closes the menu over the home screen. */
    fun onHomeRequested()
}
