/*
 * Declares the calls MapStatisticsPresenterImpl makes: day series for the time and area charts,
 * their titles, the selection, paging buttons, no-data messages and progress.
 */
package com.jalnomex.android.app.robot.statistics.maps.stats

import com.jalnomex.android.app.robot.statistics.localstats.model.CleaningDay

/** What the cleaning maps' statistics presenter shows. */
interface MapStatisticsView {
    fun showCleaningTimeDays(days: ArrayList<CleaningDay>)
    /** The cleaning and charging time a day. */
    fun showCleaningCountDays(days: ArrayList<CleaningDay>)
    fun showCleanedAreaDays(days: ArrayList<CleaningDay>)
    /**
     * Called once per load, after every series has been handed over.
     */
    fun refreshCharts()
    /**
     * Position indexes the day series. It is sent after a load that found cleanings and when a day
     * with cleanings is tapped.
     */
    fun setChartsSelection(position: Int)
    fun updateCleaningTimeTitle()
    fun updateCleaningChargingTitle()
    fun setNoDataMessagesVisible(visible: Boolean)
    fun enableCleaningTimePrevButton()
    fun disableCleaningTimePrevButton()
    fun enableCleaningTimeNextButton()
    fun disableCleaningTimeNextButton()
    fun enableCleanedAreaPrevButton()
    fun disableCleanedAreaPrevButton()
    fun enableCleanedAreaNextButton()
    fun disableCleanedAreaNextButton()
    fun showProgress()
    fun hideProgress()
}
