package com.jalnomex.android.app.robot.statistics.maps.stats

import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.statistics.RobotCleaningsBarChartView

interface RobotMapStatisticsPresenter {
    /** Loads the robot's cleaning history, shows it and selects the newest cleaning's day. */
    fun loadStatistics(robot: Robot)
    /**
     * Cancels loading for good; no load runs afterwards.
     */
    fun onDestroy()
    /** Shows the time chart's newest page; a tapped day selects that day's cleaning. */
    fun refreshCleaningChart(chart: RobotCleaningsBarChartView)
    /** Shows the area chart's newest page; a tapped day selects that day's cleaning. */
    fun refreshCleanedAreaChart(chart: RobotCleaningsBarChartView)
    /** Marks the day (an index into the chart's days) as selected and turns to its page. */
    fun selectChartPosition(chart: RobotCleaningsBarChartView, position: Int)
    /**
     * Page a chart back or on and update its buttons; nothing happens before the chart is
     * refreshed.
     */
    fun showPreviousCleaningTimes()
    fun showNextCleaningTimes()
    fun showPreviousCleanedArea()
    fun showNextCleanedArea()
    /**
     * Choose the time chart's series and return that chart to its newest page.
     */
    fun showCleaningTimes()
    fun showCleaningAndChargingTimes()
}
