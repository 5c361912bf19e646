/*
 * Declares the calls StatisticsPresenterImpl makes on its screen: day series for the charts,
 * totals and averages, chart titles, paging button states, progress and messages.
 */
package com.jalnomex.android.app.robot.statistics.localstats

import com.jalnomex.android.app.robot.statistics.localstats.model.CleaningDay

/** What the statistics presenter shows: times in seconds, areas in m². */
interface StatisticsView {
    fun showCleaningTimeData(days: ArrayList<CleaningDay>)
    fun showChargingTimeData(days: ArrayList<CleaningDay>)
    fun showAverageAreaData(days: ArrayList<CleaningDay>)
    /**
     * In cleaning-plus-charging mode this is the sum of both times.
     */
    fun showTotalTimeCleaned(time: Int)
    fun showAverageCleaningTime(time: Int)
    fun showTotalArea(area: Double)
    fun showAverageArea(area: Double)
    fun setCleaningTitles()
    fun setCleaningChargingTitles()
    /**
     * True when the loaded history has no cleanings.
     */
    fun setNoDataVisible(visible: Boolean)
    fun enableCleaningTimePrev()
    fun disableCleaningTimePrev()
    fun enableCleaningTimeNext()
    fun disableCleaningTimeNext()
    fun enableCleanedAreaPrev()
    fun disableCleanedAreaPrev()
    fun enableCleanedAreaNext()
    fun disableCleanedAreaNext()
    fun showProgress()
    fun hideProgress()
    /**
     * Receives text already resolved from string resources.
     */
    fun showMessage(message: String)
}
