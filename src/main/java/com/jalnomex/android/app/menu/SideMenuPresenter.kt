package com.jalnomex.android.app.menu

import com.jalnomex.android.app.robot.model.Robot

/** What the side menu's cells ask of its presenter. */
interface SideMenuPresenter {
    /**
     * Every open call goes through this navigator; set it before the menu cells can trigger one.
     */
    fun setNavigator(navigator: HomeNavigator)
    /**
     * Takes a nullable robot, so callers may pass none.
     */
    fun selectRobot(robot: Robot?)
    fun updateRobot(robot: Robot?)
    /** Shows the robot it has again. */
    fun refresh()
    fun openDashboard()
    fun openScheduling()
    fun openFloorPlanning()
    fun openShop()
    fun openHelp()
    fun openMySettings()
}

/** The presenter as the fragment receives it: it also takes the view it drives. */
interface SideMenuPresenterContract : SideMenuPresenter {
    /**
     * Gives the presenter the view whose cells it selects, shows and hides.
     */
    fun attachView(view: SideMenuView)
}
