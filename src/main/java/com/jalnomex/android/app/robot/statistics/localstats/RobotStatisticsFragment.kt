/*
 * Shows a robot's local statistics: a time bar chart that switches between cleaning only and
 * cleaning plus charging, an area bar chart, totals, averages and prev/next paging buttons for
 * each chart. onCreate builds a StatisticsPresenterImpl with this fragment as its view, and
 * bindRobot hands the robot to it. The presenter then calls back the StatisticsView methods here
 * to fill in text, charts and button states. onViewCreated wires each click and scroll listener
 * with a reference to this fragment. Most view methods use requireView(), so they work only while
 * the fragment's view exists.
 */
package com.jalnomex.android.app.robot.statistics.localstats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.statistics.RobotCleaningsBarChartView
import com.jalnomex.android.app.robot.statistics.formatter.AreaFormatterFactory
import com.jalnomex.android.app.robot.statistics.formatter.CleaningTimeFormatter
import com.jalnomex.android.app.robot.statistics.localstats.model.CleaningDay
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.utils.AreaUnitHelper
import com.jalnomex.android.utils.HtmlHelper
import java.util.Locale

class RobotStatisticsFragment : Fragment(), StatisticsView {
    /**
     * Set only by bindRobot; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var robot: Robot
    /**
     * Assigned in onCreate, so bindRobot and every presenter call must come after onCreate.
     */
    lateinit var presenter: StatisticsPresenter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_robot_statistics, container, false)
    }

    fun bindRobot(robot: Robot) {
        this.robot = robot
        presenter.setRobot(robot)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter receives this fragment as its StatisticsView, so its callbacks land in the
        // overrides below.
        presenter = StatisticsPresenterImpl(this)
        setHasOptionsMenu(true)
    }

    /**
     * The presenter drives paging-button state through this and the other enable/disable methods;
     * each one looks up its button again and throws IllegalStateException if the view is gone.
     */
    override fun disableCleanedAreaPrev() {
        val btn = requireView().findViewById<View>(ViewIds.cleanedAreaPrevBtn) as ImageButton
        btn.isEnabled = false
    }

    override fun enableCleaningTimeNext() {
        val btn = requireView().findViewById<View>(ViewIds.cleaningTimeNextBtn) as ImageButton
        btn.isEnabled = true
    }

    /**
     * The raw value goes through formatTime before display.
     */
    override fun showTotalTimeCleaned(time: Int) {
        val tv = requireView().findViewById<TextView>(ViewIds.totalTimeCleaned)
        tv.text = formatTime(time)
    }

    override fun showAverageCleaningTime(time: Int) {
        val tv = requireView().findViewById<TextView>(ViewIds.avarageCleaningTime)
        tv.text = formatTime(time)
    }

    override fun enableCleanedAreaNext() {
        val btn = requireView().findViewById<View>(ViewIds.cleanedAreaNextBtn) as ImageButton
        btn.isEnabled = true
    }

    override fun enableCleaningTimePrev() {
        val btn = requireView().findViewById<View>(ViewIds.cleaningTimePrevBtn) as ImageButton
        btn.isEnabled = true
    }

    override fun enableCleanedAreaPrev() {
        val btn = requireView().findViewById<View>(ViewIds.cleanedAreaPrevBtn) as ImageButton
        btn.isEnabled = true
    }

    override fun disableCleaningTimeNext() {
        val btn = requireView().findViewById<View>(ViewIds.cleaningTimeNextBtn) as ImageButton
        btn.isEnabled = false
    }

    override fun setCleaningTitles() {
        // The activity is needed for resources and colors; if the fragment is not attached, the
        // titles are left as they are.
        if(isAdded && activity != null) {
            val cleaningStr = activity!!.resources.getString(R.string.cleaning_time)
            // Masking with 0x00ffffff drops the alpha byte so only the RGB part goes into the HTML
            // color attribute, e.g. 0xFF336699 becomes "#336699".
            val htmlCleaningTitleColor = "#" + Integer.toHexString(ContextCompat.getColor(activity!!, R.color.stats_cleaning_title_color) and 0x00ffffff)
            val htmlChargingTitleColor = "#" + Integer.toHexString(ContextCompat.getColor(activity!!, R.color.stats_charging_title_color) and 0x00ffffff)
            // The chart title gets the cleaning color, and the character entity after the label is
            // part of the title text.
            val title = String.format("<font color=\"%s\">%s &#9662;</font>", htmlCleaningTitleColor, cleaningStr)
            val tv = requireView().findViewById<View>(ViewIds.cleaningTitleTextView) as TextView
            tv.text = HtmlHelper.fromHtml(title)
            val averageTitle = requireView().findViewById<TextView>(ViewIds.averageCleaningLabel)
            // The average label is switched as well, so it matches the cleaning-only mode.
            averageTitle.text = activity!!.getString(R.string.cleaning_times_avarage_time)
        }
    }

    override fun disableCleanedAreaNext() {
        val btn = requireView().findViewById<View>(ViewIds.cleanedAreaNextBtn) as ImageButton
        btn.isEnabled = false
    }

    /**
     * Treats time as seconds, rounds it to whole minutes, then splits it into hours and
     * zero-padded minutes, e.g. 7290 s becomes 121.5, rounded to 122 min, then hours 2 and minutes
     * 2, giving "2:02". Locale.US keeps ASCII digits whatever the device locale.
     */
    protected fun formatTime(time: Int): String {
        var time = time
        time = Math.round(time.toDouble() / 60.0).toInt()
        val minutes = time % 60
        val hours = Math.floor((time / 60).toDouble()).toInt()
        return String.format(Locale.US, "%d:%02d", hours, minutes)
    }

    override fun disableCleaningTimePrev() {
        val btn = requireView().findViewById<View>(ViewIds.cleaningTimePrevBtn) as ImageButton
        btn.isEnabled = false
    }

    /**
     * Builds the combined "cleaning + charging" title for the cleaning-plus-charging chart mode,
     * and swaps the average label to its charging variant.
     */
    override fun setCleaningChargingTitles() {
        if(isAdded && activity != null){
            val cleaningStr = activity!!.resources.getString(R.string.chart_title_cleaning)
            val chargingStr = activity!!.resources.getString(R.string.chart_title_charging)
            val htmlCleaningTitleColor = "#" + Integer.toHexString(ContextCompat.getColor(activity!!, R.color.stats_cleaning_title_color) and 0x00ffffff)
            val htmlChargingTitleColor = "#" + Integer.toHexString(ContextCompat.getColor(activity!!, R.color.stats_charging_title_color) and 0x00ffffff)
            // Five placeholders: cleaning color and label, the charging color used for the "+"
            // sign, then the charging color again and the charging label.
            val title = String.format("<font color=\"%s\">%s</font> <font color=\"%s\"> + </font> <font color=\"%s\">%s &#9662;</font>", htmlCleaningTitleColor, cleaningStr, htmlChargingTitleColor, htmlChargingTitleColor, chargingStr)
            val tv = requireView().findViewById<View>(ViewIds.cleaningTitleTextView) as TextView
            tv.text = HtmlHelper.fromHtml(title)
            val averageTitle = requireView().findViewById<TextView>(ViewIds.averageCleaningLabel)
            averageTitle.text = activity!!.getString(R.string.cleaning_times_charging_avarage_time)
        }
    }

    /**
     * The popup is made visible first, then placed in rootContainer's coordinate space under the
     * chart title.
     */
    fun showCleaningModePopup() {
        var popup = requireView().findViewById<View>(ViewIds.cleaningModePopup) as RelativeLayout
        popup.visibility = View.VISIBLE
        val titleCleaningChart = requireView().findViewById<View>(ViewIds.titleCleaningChart) as LinearLayout
        val loc = IntArray(2)
        // getLocationInWindow fills [x, y] in window coordinates; subtracting the root's y below
        // turns it into an offset inside rootContainer, which is what topMargin needs.
        titleCleaningChart.getLocationInWindow(loc)
        val rootContainer = requireView().findViewById<View>(ViewIds.rootContainer) as RelativeLayout
        val rootLoc = IntArray(2)
        rootContainer.getLocationInWindow(rootLoc)
        val measuredPopup = requireView().findViewById<View>(ViewIds.cleaningModePopup) as RelativeLayout
        val popupParams = measuredPopup.layoutParams as RelativeLayout.LayoutParams
        // Place the popup right below the chart title, overlapping it by 15% of the popup height
        val topLoc = loc[1] - rootLoc[1] + titleCleaningChart.measuredHeight - (measuredPopup.measuredHeight * 0.15f).toInt()
        popupParams.topMargin = topLoc
        // Assigning layoutParams again makes the new topMargin take effect on the next layout
        // pass.
        popup.layoutParams = popupParams
    }

    override fun onStop() {
        super.onStop()
        // Lets the presenter react to the fragment stopping.
        presenter.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val scrollView = requireView().findViewById<View>(ViewIds.scrollView) as ScrollView
        // The scroll listener gets this fragment so it can act on the views while the user
        // scrolls.
        scrollView.viewTreeObserver.addOnScrollChangedListener(ScrollChangedListener(this))
        // The time chart is accessed with safe calls here, while the area chart below is forced
        // non-null and throws if missing.
        val timeChart = requireView().findViewById<View>(ViewIds.cleaningTimesChart) as RobotCleaningsBarChartView?
        timeChart?.formatter = CleaningTimeFormatter()
        val areaChart = requireView().findViewById<View>(ViewIds.avarageCleaningAreaChart) as RobotCleaningsBarChartView?
        areaChart!!.formatter = AreaFormatterFactory.create()
        var btn = requireView().findViewById<View>(ViewIds.cleaningTimePrevBtn) as ImageButton
        btn.setOnClickListener(CleaningTimePrevClickListener(this))
        btn = requireView().findViewById<View>(ViewIds.cleaningTimeNextBtn) as ImageButton
        btn.setOnClickListener(CleaningTimeNextClickListener(this))
        btn = requireView().findViewById<View>(ViewIds.cleanedAreaPrevBtn) as ImageButton
        btn.setOnClickListener(CleanedAreaPrevClickListener(this))
        btn = requireView().findViewById<View>(ViewIds.cleanedAreaNextBtn) as ImageButton
        btn.setOnClickListener(CleanedAreaNextClickListener(this))
        val chartTitle = requireView().findViewById<View>(ViewIds.areaCleanedChartTitle) as TextView
        // Adds the current area unit to the area chart title, e.g. "<title> (<unit>)".
        chartTitle.text = getString(R.string.area_cleaned_chart_title) + " (" + AreaUnitHelper.unit() + ")"
        val titleCleaningChart = requireView().findViewById<View>(ViewIds.titleCleaningChart) as LinearLayout
        // Tapping the time chart title is what opens the mode popup; the two popup items below
        // select the chart mode.
        titleCleaningChart.setOnClickListener(TitleCleaningChartClickListener(this))
        val cleaningPlusChargingTitle = requireView().findViewById<View>(ViewIds.popupCleaningPlusCharginItem) as TextView
        cleaningPlusChargingTitle.setOnClickListener(PopupCleaningPlusChargingClickListener(this))
        val cleaningTitle = requireView().findViewById<View>(ViewIds.popupCleaningItem) as TextView
        cleaningTitle.setOnClickListener(PopupCleaningClickListener(this))
        // Fills the popup items first, then sets the title to cleaning-only mode as the starting
        // state.
        setPopupTitles()
        setCleaningTitles()
    }

    /**
     * Unlike the chart title, the popup item texts carry no trailing entity.
     */
    private fun setPopupTitles() {
        if(isAdded && activity != null) {
            val cleaningStr = activity!!.resources.getString(R.string.chart_title_cleaning)
            val chargingStr = activity!!.resources.getString(R.string.chart_title_charging)
            val htmlCleaningTitleColor = "#" + Integer.toHexString(ContextCompat.getColor(activity!!, R.color.stats_cleaning_title_color) and 0x00ffffff)
            val htmlChargingTitleColor = "#" + Integer.toHexString(ContextCompat.getColor(activity!!, R.color.stats_charging_title_color) and 0x00ffffff)
            val cleaningChargingTitle =
                    String.format("<font color=\"%s\">%s</font> <font color=\"%s\"> + </font> <font color=\"%s\">%s</font>",
                            htmlCleaningTitleColor, cleaningStr, htmlChargingTitleColor, htmlChargingTitleColor, chargingStr)
            var item = requireView().findViewById<View>(ViewIds.popupCleaningPlusCharginItem) as TextView
            item.text = HtmlHelper.fromHtml(cleaningChargingTitle)
            // This item uses a fixed color literal instead of stats_cleaning_title_color, so
            // changing that resource does not recolor it.
            val titleCleaning = "<font color=\"#529C9C\">" + activity!!.resources.getString(R.string.cleaning_time) + "</font>"
            item = requireView().findViewById<View>(ViewIds.popupCleaningItem) as TextView
            item.text = HtmlHelper.fromHtml(titleCleaning)
        }
    }

    /**
     * Gives the shared time chart new days and the modeTime mode, then hands it to the presenter
     * to load; chart!! throws if the chart view is missing.
     */
    override fun showCleaningTimeData(days: ArrayList<CleaningDay>) {
        val chart = requireView().findViewById<View>(ViewIds.cleaningTimesChart) as RobotCleaningsBarChartView?
        chart?.setDays(days)
        chart?.setCleaningTimeMode(RobotCleaningsBarChartView.modeTime)
        presenter.loadCleaningTimes(chart!!)
    }

    /**
     * Uses the same chart view as showCleaningTimeData, replacing its days and mode before the
     * presenter reloads it.
     */
    override fun showChargingTimeData(days: ArrayList<CleaningDay>) {
        val chart = requireView().findViewById<View>(ViewIds.cleaningTimesChart) as RobotCleaningsBarChartView?
        chart?.setDays(days)
        chart?.setCleaningTimeMode(RobotCleaningsBarChartView.modeArea)
        presenter.loadCleaningTimes(chart!!)
    }

    override fun showTotalArea(area: Double) {
        // A formatter is created on each call, and the unit string is appended after a space.
        val areaFormatter = AreaFormatterFactory.create()
        val tv = requireView().findViewById<TextView>(ViewIds.totalAreaCleaned)
        tv.text = areaFormatter.format(area) + " " + AreaUnitHelper.unit()
    }


    /**
     * Progress and messages are delegated to the host activity only while attached; the cast
     * throws ClassCastException if the host is not a BaseActivity.
     */
    override fun showProgress() {
        if(isAdded) {
            val baseActivity: BaseActivity = activity as BaseActivity
            baseActivity.showProgress()
        }
    }

    override fun showMessage(message: String) {
        if(isAdded) {
            val baseActivity: BaseActivity = activity as BaseActivity
            baseActivity.showMessage(message)
        }
    }

    override fun hideProgress() {
        if(isAdded) {
            val baseActivity: BaseActivity = activity as BaseActivity
            baseActivity.hideProgress()
        }
    }

    /**
     * Loads the area chart with its days, then asks the presenter to fill it.
     */
    override fun showAverageAreaData(days: ArrayList<CleaningDay>) {
        val chart = requireView().findViewById<View>(ViewIds.avarageCleaningAreaChart) as RobotCleaningsBarChartView?
        chart!!.setDays(days)
        presenter.loadCleanedArea(chart)
    }

    override fun showAverageArea(area: Double) {
        val areaFormatter = AreaFormatterFactory.create()
        val tv = requireView().findViewById<TextView>(ViewIds.avarageCleaningArea)
        tv.text = areaFormatter.format(area) + " " + AreaUnitHelper.unit()
    }

    /**
     * Both "no data" layouts are always shown or hidden together, whichever chart is affected.
     */
    override fun setNoDataVisible(visible: Boolean) {
        if (visible) {
            val cleaningLayout = requireView().findViewById<View>(ViewIds.cleaningTimesNoData) as LinearLayout
            cleaningLayout.visibility = View.VISIBLE
            val areaLayout = requireView().findViewById<View>(ViewIds.cleanedAreaNoData) as LinearLayout
            areaLayout.visibility = View.VISIBLE
        } else {
            val cleaningLayout = requireView().findViewById<View>(ViewIds.cleaningTimesNoData) as LinearLayout
            cleaningLayout.visibility = View.GONE
            val areaLayout = requireView().findViewById<View>(ViewIds.cleanedAreaNoData) as LinearLayout
            areaLayout.visibility = View.GONE
        }
    }

    companion object {
        private const val TAG = "RobotStatisticsFragment"
    }
}
