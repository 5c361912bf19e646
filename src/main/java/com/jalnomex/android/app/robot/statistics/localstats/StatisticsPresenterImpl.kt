/*
 * Fetches a robot's cleaning history on the main thread and pushes day series, totals and averages
 * to a StatisticsView. A failed reply shows a message and keeps the previous history. The view
 * hands each chart over separately; the presenter remembers it and opens it on its newest page.
 * Paging calls then move that chart and recompute the previous and next buttons of every chart
 * known so far. The time series can switch between cleaning time and cleaning plus charging time
 * without reloading, because both come from the stored history.
 */
package com.jalnomex.android.app.robot.statistics.localstats

import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.statistics.CleaningHistory
import com.jalnomex.android.app.robot.statistics.RobotCleaningsBarChartView
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.errors.ApiErrors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import kotlin.math.roundToInt

/**
 * Loads the robot's cleaning history from its robot server and shows it as day series (7 days a
 * page, the newest page first), with totals and averages per cleaning.
 */
class StatisticsPresenterImpl(private val view: StatisticsView) : StatisticsPresenter {
    /**
     * Resolved from Koin's global container when the presenter is built.
     */
    private val nucleo = KoinJavaComponent.get(NucleoRepository::class.java)
    /**
     * Main dispatcher, so the view calls made inside launch run on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Starts from a history built from no data, so the show methods have something to read before
     * a load completes.
     */
    private var history = CleaningHistory(null)
    /**
     * Null until the view hands the chart over; paging and button updates skip a null chart.
     */
    private var timeChart: RobotCleaningsBarChartView? = null
    private var areaChart: RobotCleaningsBarChartView? = null

    override fun setRobot(robot: Robot) {
        scope.launch {
            view.showProgress()
            // The progress indicator is hidden whether the fetch returns or throws.
            val reply = try { nucleo.getCleaningHistory(robot) } finally { view.hideProgress() }
            // The result is compared case-insensitively, so "OK" and "ok" both count as success.
            if (!reply.result.equals("ok", ignoreCase = true)) {
                // A network error gets the connection message; every other failure gets the
                // offline one.
                val message = if (reply.resourceState == ApiErrors.NETWORK_ERROR) R.string.unable_to_connect else R.string.robot_is_not_available_or_offline
                view.showMessage(NeatoApplication.getAppContext().getString(message))
                return@launch
            }
            history = CleaningHistory(reply.data)
            view.setNoDataVisible(history.cleanings.isEmpty())
            showCleaningTimes()
            view.showAverageAreaData(history.areas())
            view.showTotalArea(history.area)
            view.showAverageArea(history.average(history.area))
        }
    }

    /**
     * Cancels running loads but leaves the scope usable, so a later setRobot can still load.
     */
    override fun onStop() = scope.coroutineContext.cancelChildren()

    override fun loadCleaningTimes(chart: RobotCleaningsBarChartView) {
        timeChart = chart
        lastPage(chart)
    }

    override fun loadCleanedArea(chart: RobotCleaningsBarChartView) {
        areaChart = chart
        lastPage(chart)
    }

    override fun showPreviousCleaningTimes() = page(timeChart, -1)

    override fun showNextCleaningTimes() = page(timeChart, 1)

    override fun showPreviousCleanedArea() = page(areaChart, -1)

    override fun showNextCleanedArea() = page(areaChart, 1)

    override fun showCleaningTimes() {
        view.setCleaningTitles()
        view.showCleaningTimeData(history.cleaningTimes())
        view.showTotalTimeCleaned(history.cleaningTime)
        // The average is rounded to whole seconds, e.g. 1234.5 becomes 1235.
        view.showAverageCleaningTime(history.average(history.cleaningTime.toDouble()).roundToInt())
    }

    override fun showCleaningAndChargingTimes() {
        // Sum of both, e.g. 3600 s of cleaning plus 1800 s of charging shows a total of 5400 s.
        val total = history.cleaningTime + history.chargingTime
        view.setCleaningChargingTitles()
        view.showChargingTimeData(history.cleaningAndChargingTimes())
        view.showTotalTimeCleaned(total)
        view.showAverageCleaningTime(history.average(total.toDouble()).roundToInt())
    }

    private fun lastPage(chart: RobotCleaningsBarChartView) {
        // Setting the page to the page count opens the newest page, since buttons treats page 1 as
        // the one with no previous page.
        chart.currentPage = chart.getPageCount(chart.getTotalItemsCount())
        chart.startAnimation()
        buttons()
    }

    private fun page(chart: RobotCleaningsBarChartView?, by: Int) {
        // Only the sign of by matters; zero counts as next.
        if (by < 0) chart?.previousPage() else chart?.nextPage()
        buttons()
    }

    private fun buttons() {
        timeChart?.let {
            if (it.currentPage > 1) view.enableCleaningTimePrev() else view.disableCleaningTimePrev()
            // Next is enabled only below the page count: on page 3 of 3, previous is on and next
            // is off.
            if (it.currentPage < it.getPageCount(it.getTotalItemsCount())) view.enableCleaningTimeNext() else view.disableCleaningTimeNext()
        }
        areaChart?.let {
            if (it.currentPage > 1) view.enableCleanedAreaPrev() else view.disableCleanedAreaPrev()
            if (it.currentPage < it.getPageCount(it.getTotalItemsCount())) view.enableCleanedAreaNext() else view.disableCleanedAreaNext()
        }
    }
}
