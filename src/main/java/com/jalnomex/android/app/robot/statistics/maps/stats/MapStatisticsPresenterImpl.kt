/*
 * Fetches a robot's cleaning history and hands its time and area day series to a
 * MapStatisticsView. One selected day index is kept in step across both series through each day's
 * isSelected flag. Loading selects the last day with cleanings. A tap on a day in either chart
 * goes through daySelected, which also posts that day's last cleaning id as a fragment result for
 * the map. The charts are registered separately and open on their newest page; paging and
 * selection recompute both charts' buttons. The charging flag survives reloads, so the chosen time
 * series stays.
 */
package com.jalnomex.android.app.robot.statistics.maps.stats

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.statistics.CleaningHistory
import com.jalnomex.android.app.robot.statistics.RobotCleaningsBarChartView
import com.jalnomex.android.app.robot.statistics.localstats.model.CleaningDay
import com.jalnomex.android.app.robot.statistics.maps.details.MapDetailsFragment
import com.jalnomex.android.clients.nucleo.NucleoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * Loads the robot's cleaning history from its robot server and shows it as day series (7 days a
 * page, the newest page first) with one day selected in both charts: the newest cleaning's, or the
 * day tapped, whose last cleaning's map the map next to the charts then shows. A history that can't
 * be loaded shows as no data.
 */
class MapStatisticsPresenterImpl(private val view: MapStatisticsView) : RobotMapStatisticsPresenter {
    private val nucleo = KoinJavaComponent.get(NucleoRepository::class.java)
    private val scope = CoroutineScope(Dispatchers.Main)
    private var history = CleaningHistory(null)
    private var charging = false
    /**
     * Index into history.days and both series; -1 means no selection and leaves every day
     * unmarked.
     */
    private var selected = -1
    /**
     * Kept so that a selection can re-mark, in place, the lists already handed to the view.
     */
    private var timeDays = ArrayList<CleaningDay>()
    private var areaDays = ArrayList<CleaningDay>()
    private var cleaningChart: RobotCleaningsBarChartView? = null
    private var areaChart: RobotCleaningsBarChartView? = null

    override fun loadStatistics(robot: Robot) {
        // Cancels any earlier load still running so that its result can't overwrite this one.
        scope.coroutineContext.cancelChildren()
        scope.launch {
            view.showProgress()
            val reply = try { nucleo.getCleaningHistory(robot) } finally { view.hideProgress() }
            // The reply's result is not checked; its data alone builds the history.
            history = CleaningHistory(reply.data)
            // Index of the last day that holds any cleaning, e.g. days [[], [c1], []] give 1; -1
            // when there is none.
            selected = history.days.indexOfLast { it.isNotEmpty() }
            view.setNoDataMessagesVisible(history.cleanings.isEmpty())
            areaDays = marked(history.areas())
            view.showCleanedAreaDays(areaDays)
            showTimes()
            view.refreshCharts()
            // With no cleanings, selected stays -1 and no selection is sent.
            if (selected >= 0) view.setChartsSelection(selected)
        }
    }

    /**
     * Cancels the scope itself, so nothing can launch on it afterwards.
     */
    override fun onDestroy() = scope.cancel()

    override fun refreshCleaningChart(chart: RobotCleaningsBarChartView) {
        cleaningChart = chart
        refresh(chart)
    }

    override fun refreshCleanedAreaChart(chart: RobotCleaningsBarChartView) {
        areaChart = chart
        refresh(chart)
    }

    override fun selectChartPosition(chart: RobotCleaningsBarChartView, position: Int) {
        selected = position
        marked(timeDays)
        marked(areaDays)
        val pages = chart.getPageCount(chart.getTotalItemsCount())
        // Counts pages back from the newest item. With 21 items, 7 per page and 3 pages, position
        // 20 gives 3 - 0/7 = 3, position 13 gives 3 - 7/7 = 2, and position 0 gives 3 - 20/7 = 1.
        chart.currentPage = pages - (chart.getTotalItemsCount() - 1 - position) / chart.itemsPerPage
        // Redraws the chart so the changed isSelected flags show.
        chart.invalidate()
        buttons()
    }

    override fun showPreviousCleaningTimes() = page(cleaningChart, -1)

    override fun showNextCleaningTimes() = page(cleaningChart, 1)

    override fun showPreviousCleanedArea() = page(areaChart, -1)

    override fun showNextCleanedArea() = page(areaChart, 1)

    override fun showCleaningTimes() {
        charging = false
        showTimes()
        // Re-registering the chart also sends it back to its newest page.
        cleaningChart?.let { refreshCleaningChart(it) }
    }

    override fun showCleaningAndChargingTimes() {
        charging = true
        showTimes()
        cleaningChart?.let { refreshCleaningChart(it) }
    }

    private fun showTimes() {
        if (charging) {
            timeDays = marked(history.cleaningAndChargingTimes())
            view.updateCleaningChargingTitle()
            view.showCleaningCountDays(timeDays)
        } else {
            timeDays = marked(history.cleaningTimes())
            view.updateCleaningTimeTitle()
            view.showCleaningTimeDays(timeDays)
        }
    }

    /** A tapped day with cleanings becomes the selected one and its last cleaning's map is shown. */
    private fun daySelected(position: Int) {
        // Ignores positions out of range and days without cleanings.
        val cleaning = history.days.getOrNull(position)?.lastOrNull() ?: return
        view.setChartsSelection(position)
        // Only a view that is a Fragment can post the result, and only while it is added, because
        // parentFragmentManager throws when the fragment is detached.
        if (view is Fragment && view.isAdded) {
            view.parentFragmentManager.setFragmentResult(MapDetailsFragment.CLEANING_SELECTED, Bundle().apply { putString("ID", cleaning.id) })
        }
    }

    /**
     * Marks the days in place and returns the same list, so it serves both fresh series and ones
     * already shown.
     */
    private fun marked(days: ArrayList<CleaningDay>) = days.apply { forEachIndexed { i, day -> day.isSelected = i == selected } }

    private fun refresh(chart: RobotCleaningsBarChartView) {
        // Each refresh binds the chart's tap callback to this presenter.
        chart.onDaySelected = ::daySelected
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
        cleaningChart?.let {
            if (it.currentPage > 1) view.enableCleaningTimePrevButton() else view.disableCleaningTimePrevButton()
            // Next stays enabled below the page count, e.g. on page 2 of 3, and is disabled on
            // page 3.
            if (it.currentPage < it.getPageCount(it.getTotalItemsCount())) view.enableCleaningTimeNextButton() else view.disableCleaningTimeNextButton()
        }
        areaChart?.let {
            if (it.currentPage > 1) view.enableCleanedAreaPrevButton() else view.disableCleanedAreaPrevButton()
            if (it.currentPage < it.getPageCount(it.getTotalItemsCount())) view.enableCleanedAreaNextButton() else view.disableCleanedAreaNextButton()
        }
    }
}
