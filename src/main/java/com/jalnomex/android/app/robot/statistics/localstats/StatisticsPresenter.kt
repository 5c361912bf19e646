package com.jalnomex.android.app.robot.statistics.localstats

import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.statistics.RobotCleaningsBarChartView

interface StatisticsPresenter {
    /** Loads the robot's cleaning history and shows it. */
    fun setRobot(robot: Robot)
    /**
     * Cancels a history load still running. setRobot can still load again afterwards.
     */
    fun onStop()
    /** Shows the time chart's newest page, once it has its days. */
    fun loadCleaningTimes(chart: RobotCleaningsBarChartView)
    /** Shows the area chart's newest page, once it has its days. */
    fun loadCleanedArea(chart: RobotCleaningsBarChartView)
    /**
     * Page a chart back or on; a chart not yet loaded stays as it is.
     */
    fun showPreviousCleaningTimes()
    fun showNextCleaningTimes()
    fun showPreviousCleanedArea()
    fun showNextCleanedArea()
    /** The time chart shows cleaning time. */
    fun showCleaningTimes()
    /** The time chart shows cleaning and charging time. */
    fun showCleaningAndChargingTimes()
}
