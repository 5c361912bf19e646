/*
 * Shows a robot's statistics as two bar charts, one for cleaning time or count and one for cleaned
 * area, each with previous and next buttons, plus a mode popup, a progress mask and no-data
 * messages. onCreate builds the presenter with this fragment as its MapStatisticsView.
 * onViewCreated wires the formatters and listeners, then reads the robot from the "ROBOT" argument
 * and calls setRobot, which asks the presenter to load. The presenter then calls back into the
 * view methods to supply days, toggle buttons and show progress. Most of those methods use view!!,
 * so they need the fragment's view to exist.
 */
package com.jalnomex.android.app.robot.statistics.maps.stats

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
import com.jalnomex.android.utils.AreaUnitHelper
import com.jalnomex.android.utils.HtmlHelper

class RobotMapStatisticsFragment : Fragment(), MapStatisticsView {


    /**
     * Assigned in onCreate. Any use before that, including setRobot, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: RobotMapStatisticsPresenter

    /**
     * Filled from the arguments in onViewCreated; reloadStatistics depends on it through robot!!.
     */
    private var robot: Robot? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_robot_map_statistics, container, false)
    }

    /**
     * Stores the robot and starts a load, so it needs presenter to be set already, which means it
     * must be called after onCreate.
     */
    fun setRobot(robot : Robot) {
        this.robot = robot
        presenter.loadStatistics(robot)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than in onViewCreated, so the presenter already exists when setRobot
        // runs at the end of onViewCreated.
        presenter = MapStatisticsPresenterImpl(this)
        setHasOptionsMenu(true)
    }

    /**
     * This and the other enable/disable methods below are presenter callbacks. Each looks its
     * button up again on every call and throws a NullPointerException if the view is gone.
     */
    override fun enableCleanedAreaNextButton() {
        view!!.findViewById<ImageButton>(ViewIds.cleanedAreaNextBtn).isEnabled = true
    }

    override fun enableCleaningTimeNextButton() {
        view!!.findViewById<ImageButton>(ViewIds.cleaningTimeNextBtn).isEnabled = true
    }

    override fun disableCleanedAreaPrevButton() {
        view!!.findViewById<ImageButton>(ViewIds.cleanedAreaPrevBtn).isEnabled = false
    }

    override fun enableCleaningTimePrevButton() {
        view!!.findViewById<ImageButton>(ViewIds.cleaningTimePrevBtn).isEnabled = true
    }

    override fun enableCleanedAreaPrevButton() {
        view!!.findViewById<ImageButton>(ViewIds.cleanedAreaPrevBtn).isEnabled = true
    }

    override fun disableCleanedAreaNextButton() {
        view!!.findViewById<ImageButton>(ViewIds.cleanedAreaNextBtn).isEnabled = false
    }

    override fun disableCleaningTimeNextButton() {
        view!!.findViewById<ImageButton>(ViewIds.cleaningTimeNextBtn).isEnabled = false
    }

    override fun disableCleaningTimePrevButton() {
        view!!.findViewById<ImageButton>(ViewIds.cleaningTimePrevBtn).isEnabled = false
    }

    override fun refreshCharts() {
        // Each chart is handed to the presenter separately, cleaning chart first, so the presenter
        // refreshes the two charts on their own.
        presenter.refreshCleaningChart(view!!.findViewById<RobotCleaningsBarChartView>(ViewIds.cleaningChart))
        presenter.refreshCleanedAreaChart(view!!.findViewById<RobotCleaningsBarChartView>(ViewIds.cleanedAreaChart))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the presenter the fragment is being destroyed, after the framework's own teardown.
        presenter.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both charts get their formatters here, before setRobot at the end of this method starts
        // the data load.
        view.findViewById<RobotCleaningsBarChartView>(ViewIds.cleanedAreaChart).formatter = AreaFormatterFactory.create()
        view.findViewById<RobotCleaningsBarChartView>(ViewIds.cleaningChart).formatter = CleaningTimeFormatter()

        view.findViewById<ImageButton>(ViewIds.cleaningTimePrevBtn).setOnClickListener(CleaningTimePrevClickListener(this))
        view.findViewById<ImageButton>(ViewIds.cleaningTimeNextBtn).setOnClickListener(CleaningTimeNextClickListener(this))
        view.findViewById<ImageButton>(ViewIds.cleanedAreaPrevBtn).setOnClickListener(CleanedAreaPrevClickListener(this))
        view.findViewById<ImageButton>(ViewIds.cleanedAreaNextBtn).setOnClickListener(CleanedAreaNextClickListener(this))

        // The title is the string resource, a space, and the unit from AreaUnitHelper in
        // parentheses.
        view.findViewById<TextView>(ViewIds.areaCleanedChartTitle).setText(getString(R.string.area_cleaned_chart_title) + " (" + AreaUnitHelper.unit() + ")")

        view.findViewById<LinearLayout>(ViewIds.titleCleaningChart).setOnClickListener(CleaningTitleClickListener(this))
        view.findViewById<TextView>(ViewIds.popupCleaningPlusCharginItem).setOnClickListener(PopupCleaningPlusChargingClickListener(this))
        view.findViewById<TextView>(ViewIds.popupCleaningItem).setOnClickListener(PopupCleaningClickListener(this))

        // The listener is registered on the scroll view's ViewTreeObserver, so it fires on scroll
        // changes within that tree.
        view.findViewById<ScrollView>(ViewIds.nestedScrollView).viewTreeObserver.addOnScrollChangedListener(
            ScrollChangedListener(this)
        )

        // Sets the popup item texts and puts the header in cleaning-time form, so the screen
        // starts in that mode.
        updatePopupTitles()
        updateCleaningTimeTitle()

        // arguments!! throws if the fragment was created without arguments. If the "ROBOT" key is
        // missing, getParcelable returns null and robot!! on the next line throws. This step runs
        // last so that presenter callbacks find every listener and formatter in place.
        robot = arguments!!.getParcelable<Robot>("ROBOT")
        setRobot(robot!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setChartsSelection(position: Int) {
        // The same position goes to both charts so their selections stay aligned.
        presenter.selectChartPosition(view!!.findViewById<RobotCleaningsBarChartView>(ViewIds.cleaningChart), position)
        presenter.selectChartPosition(view!!.findViewById<RobotCleaningsBarChartView>(ViewIds.cleanedAreaChart), position)
    }

    override fun hideProgress() {
        // The isAdded guard turns this into a no-op when the fragment is not added; showProgress
        // has the same guard, but the other view callbacks do not.
        if (isAdded) {
            view!!.findViewById<View>(ViewIds.statsProgressMask).visibility = View.GONE
        }
    }

    override fun showProgress() {
        if (isAdded) {
            view!!.findViewById<View>(ViewIds.statsProgressMask).visibility = View.VISIBLE
        }
    }

    override fun setNoDataMessagesVisible(visible: Boolean) {
        // Both no-data messages are always shown or hidden together.
        if (visible) {
            view!!.findViewById<LinearLayout>(ViewIds.cleaningTimesNoDataMessage).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(ViewIds.cleanedAreaNoDataMessage).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(ViewIds.cleaningTimesNoDataMessage).visibility = View.GONE
            view!!.findViewById<LinearLayout>(ViewIds.cleanedAreaNoDataMessage).visibility = View.GONE
        }
    }


    override fun showCleanedAreaDays(days: ArrayList<CleaningDay>) {
        view!!.findViewById<RobotCleaningsBarChartView>(ViewIds.cleanedAreaChart).setDays(days)
    }

    /**
     * The count and time data both go to the same cleaningChart and differ only in mode: modeArea
     * here, modeTime in showCleaningTimeDays.
     */
    override fun showCleaningCountDays(days: ArrayList<CleaningDay>) {
        view!!.findViewById<RobotCleaningsBarChartView>(ViewIds.cleaningChart).setDays(days)
        view!!.findViewById<RobotCleaningsBarChartView>(ViewIds.cleaningChart).setCleaningTimeMode(RobotCleaningsBarChartView.modeArea)
    }

    override fun showCleaningTimeDays(days: ArrayList<CleaningDay>) {
        view!!.findViewById<RobotCleaningsBarChartView>(ViewIds.cleaningChart).setDays(days)
        view!!.findViewById<RobotCleaningsBarChartView>(ViewIds.cleaningChart).setCleaningTimeMode(RobotCleaningsBarChartView.modeTime)
    }

    override fun updateCleaningChargingTitle() {
        // The early return keeps requireActivity below from throwing when the fragment is
        // detached.
        if (!isAdded || activity == null) return
        val cleaningMode = requireActivity().resources.getString(R.string.chart_title_cleaning)
        val chargingMode = requireActivity().resources.getString(R.string.chart_title_charging)
        // ContextCompat.getColor returns an ARGB int, and the mask drops the alpha byte for the
        // HTML font tag. For example, 0xFF336699 becomes 0x336699, which gives "#336699".
        val cleaningColor = "#" + Integer.toHexString(
            ContextCompat.getColor(
                requireActivity(),
                R.color.stats_cleaning_title_color
            ) and 0x00ffffff
        )
        val chargingColor = "#" + Integer.toHexString(
            ContextCompat.getColor(
                requireActivity(),
                R.color.stats_charging_title_color
            ) and 0x00ffffff
        )
        // The cleaning word uses the cleaning colour, and both the " + " separator and the
        // charging word use the charging colour. The trailing &#9662; is a small down-triangle
        // that marks the title as a dropdown.
        val html = (("<font color=\"" + cleaningColor + "\">" + cleaningMode + "</font> "
                + "<font color=\"" + chargingColor + "\"> + </font> "
                + "<font color=\"" + chargingColor + "\">" + chargingMode + " &#9662;</font>"))
        // HtmlHelper.fromHtml turns the markup into styled text for the header, and the
        // average-time label switches to its cleaning-plus-charging wording.
        view!!.findViewById<TextView>(ViewIds.cleaningTitleTextView).text = HtmlHelper.fromHtml(html)
        view!!.findViewById<TextView>(ViewIds.averageCleaningTimeLabel)
            .text = requireActivity().getString(R.string.cleaning_times_charging_avarage_time)
    }

    /**
     * This is the counterpart of updateCleaningChargingTitle: a single cleaning-coloured word with
     * the dropdown triangle, and the average label set back to the plain cleaning-time wording.
     */
    override fun updateCleaningTimeTitle() {
        if (!isAdded || activity == null) return
        val cleaningMode = requireActivity().resources.getString(R.string.cleaning_time)
        val cleaningColor = "#" + Integer.toHexString(
            ContextCompat.getColor(
                requireActivity(),
                R.color.stats_cleaning_title_color
            ) and 0x00ffffff
        )
        val chargingColor = "#" + Integer.toHexString(
            ContextCompat.getColor(
                requireActivity(),
                R.color.stats_charging_title_color
            ) and 0x00ffffff
        )
        // Only cleaningColor goes into this markup; the same mask-and-hex conversion as above
        // produces it.
        val html = (("<font color=\"" + cleaningColor + "\">"
                + cleaningMode + " &#9662;</font>"))
        view!!.findViewById<TextView>(ViewIds.cleaningTitleTextView).text = HtmlHelper.fromHtml(html)
        view!!.findViewById<TextView>(ViewIds.averageCleaningTimeLabel)
            .text = requireActivity().getString(R.string.cleaning_times_avarage_time)
    }

    /**
     * Fills the two popup entries. They use the same coloured markup as the two header forms, but
     * without the dropdown triangle, since they are choices rather than the title.
     */
    private fun updatePopupTitles() {
        if (!isAdded || activity == null) return
        val cleaningMode = requireActivity().resources.getString(R.string.chart_title_cleaning)
        val chargingMode = requireActivity().resources.getString(R.string.chart_title_charging)
        val cleaningColor = "#" + Integer.toHexString(
            ContextCompat.getColor(
                requireActivity(),
                R.color.stats_cleaning_title_color
            ) and 0x00ffffff
        )
        val chargingColor = "#" + Integer.toHexString(
            ContextCompat.getColor(
                requireActivity(),
                R.color.stats_charging_title_color
            ) and 0x00ffffff
        )
        // This is identical to the combined header markup except for the missing trailing
        // triangle.
        val html = (("<font color=\"" + cleaningColor + "\">" + cleaningMode + "</font> "
                + "<font color=\"" + chargingColor + "\"> + </font> "
                + "<font color=\"" + chargingColor + "\">" + chargingMode + "</font>"))
        view!!.findViewById<TextView>(ViewIds.popupCleaningPlusCharginItem).text = HtmlHelper.fromHtml(html)
        val timeHtml = (("<font color=\"" + cleaningColor + "\">"
                + requireActivity().resources.getString(R.string.cleaning_time) + "</font>"))
        view!!.findViewById<TextView>(ViewIds.popupCleaningItem).text = HtmlHelper.fromHtml(timeHtml)
    }

    // Shows the mode popup just below the chart title, slightly overlapping it
    fun positionCleaningPopup() {
        // The popup is made visible first, then moved. measuredHeight reflects the last measure
        // pass, so a popup that has never been measured contributes 0 and does not overlap the
        // title.
        view!!.findViewById<RelativeLayout>(ViewIds.cleaningModePopup).visibility = View.VISIBLE
        // getLocationInWindow fills index 0 with x and index 1 with y. Only y is used, and
        // subtracting the container's y converts the title position into the container's
        // coordinates.
        val viewLocation = IntArray(2)
        view!!.findViewById<LinearLayout>(ViewIds.titleCleaningChart).getLocationInWindow(viewLocation)
        val containerLocation = IntArray(2)
        view!!.findViewById<RelativeLayout>(ViewIds.rootContainer).getLocationInWindow(containerLocation)
        val params = view!!.findViewById<RelativeLayout>(ViewIds.cleaningModePopup)
            .layoutParams as RelativeLayout.LayoutParams
        // The margin is the title top relative to the container, plus the title height, minus 15%
        // of the popup height. For example, a title at y 400, a container at y 100, a title height
        // of 60 and a popup height of 200 give 300 + 60 - 30 = 330.
        params.topMargin = (viewLocation[1] - containerLocation[1]
                + view!!.findViewById<LinearLayout>(ViewIds.titleCleaningChart).measuredHeight
                - (view!!.findViewById<RelativeLayout>(ViewIds.cleaningModePopup).measuredHeight * 0.15f).toInt())
        // Assigning layoutParams back triggers a new layout pass, which applies the changed
        // topMargin.
        view!!.findViewById<RelativeLayout>(ViewIds.cleaningModePopup).layoutParams = params
    }

    /**
     * Reloads for the stored robot. It throws if called before onViewCreated has set robot.
     */
    fun reloadStatistics() {
        presenter.loadStatistics(robot!!)
    }


    companion object {
        /**
         * The tag value is the class name as written.
         */
        private const val TAG = "RobotMapStatisticsFragment"
    }
}
