/*
 * Runs the home screen's side menu as a passive view: a SideMenuPresenter decides what to show and
 * calls the view methods here, while the public onXxx methods and refresh pass host and cell
 * events to it. createPresenterFactory supplies SideMenuDefaultPresenter as the factory.
 * setPresenter stores the presenter, gives it a HomeNavigator over the host and attaches this
 * view. Cell and text commands look up their target through requireView(), so they are only valid
 * while the fragment has a view. The host must be a HomeActivity, because setPresenter and
 * onHomeRequested cast to it.
 */
package com.jalnomex.android.app.menu

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.app.home.HomeActivity
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.base.BaseFragment
import com.jalnomex.android.base.PresenterFactory

class SideMenuFragment : BaseFragment<SideMenuPresenterContract, SideMenuView, SideMenuComponent>(), SideMenuView {

    /**
     * lateinit: onRobotSelected, refresh and the other delegating calls throw
     * UninitializedPropertyAccessException if they run before setPresenter.
     */
    lateinit var presenter: SideMenuPresenter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater!!.inflate(R.layout.side_menu_fragment,container,false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

       // Each cell gets a listener built with this fragment. These are set on every view creation,
       // since a recreated view starts without listeners.
       requireView().findViewById<RelativeLayout>(ViewIds.robotCell).setOnClickListener(RobotCellClickListener(this))
        requireView().findViewById<RelativeLayout>(ViewIds.schedulingCell).setOnClickListener(SchedulingClickListener(this))
        requireView().findViewById<RelativeLayout>(ViewIds.floorPlanningCell).setOnClickListener(
                FloorPlanningClickListener(this))
        requireView().findViewById<RelativeLayout>(ViewIds.shopCell).setOnClickListener(ShopClickListener(this))
        requireView().findViewById<RelativeLayout>(ViewIds.helpCell).setOnClickListener(HelpClickListener(this))
        requireView().findViewById<RelativeLayout>(ViewIds.mySettingsCell).setOnClickListener(MySettingsClickListener(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each of the four select methods marks one of the robot, scheduling, floor planning and
     * my-settings cells selected and clears the other three. Shop and help cells are not touched
     * here. The selected state feeds the state_selected rows of the color lists set below.
     */
    override fun selectRobotCell() {
        requireView().findViewById<RelativeLayout>(ViewIds.robotCell).isSelected = true
        requireView().findViewById<RelativeLayout>(ViewIds.schedulingCell).isSelected = false
        requireView().findViewById<RelativeLayout>(ViewIds.floorPlanningCell).isSelected = false
        requireView().findViewById<RelativeLayout>(ViewIds.mySettingsCell).isSelected = false
    }

    override fun selectSchedulingCell() {
        requireView().findViewById<RelativeLayout>(ViewIds.robotCell).isSelected = false
        requireView().findViewById<RelativeLayout>(ViewIds.schedulingCell).isSelected = true
        requireView().findViewById<RelativeLayout>(ViewIds.floorPlanningCell).isSelected = false
        requireView().findViewById<RelativeLayout>(ViewIds.mySettingsCell).isSelected = false
    }

    override fun selectFloorPlanningCell() {
        requireView().findViewById<RelativeLayout>(ViewIds.robotCell).isSelected  = false
        requireView().findViewById<RelativeLayout>(ViewIds.schedulingCell).isSelected = false
        requireView().findViewById<RelativeLayout>(ViewIds.floorPlanningCell).isSelected = true
        requireView().findViewById<RelativeLayout>(ViewIds.mySettingsCell).isSelected = false
    }

    override fun selectMySettingsCell() {
        requireView().findViewById<RelativeLayout>(ViewIds.robotCell).isSelected = false
        requireView().findViewById<RelativeLayout>(ViewIds.schedulingCell).isSelected = false
        requireView().findViewById<RelativeLayout>(ViewIds.floorPlanningCell).isSelected = false
        requireView().findViewById<RelativeLayout>(ViewIds.mySettingsCell).isSelected = true
    }

    override fun setRobotName(name: String) {
        requireView().findViewById<TextView>(ViewIds.robotText).text = name
    }

    override fun setEmail(email: String) {
        requireView().findViewById<TextView>(ViewIds.emailText).text = email
    }

    override fun setFloorPlannerSubtitle(text: String) {
        requireView().findViewById<TextView>(ViewIds.floor_planner_subtitle).text = text
    }

    /**
     * GONE removes the cell from layout, so the cells below move up. The exploration badge uses
     * INVISIBLE instead.
     */
    override fun hideFloorPlanningCell() {
        requireView().findViewById<RelativeLayout>(ViewIds.floorPlanningCell).visibility =
                View.GONE
    }

    override fun showFloorPlanningCell() {
        requireView().findViewById<RelativeLayout>(ViewIds.floorPlanningCell).visibility =
                View.VISIBLE
    }

    /**
     * A disabled View does not perform clicks, so the listener set in onViewCreated stops firing
     * while the cell stays visible.
     */
    override fun enableFloorPlanningCell() {
        requireView().findViewById<RelativeLayout>(ViewIds.floorPlanningCell).isEnabled = true
    }

    override fun disableFloorPlanningCell() {
        requireView().findViewById<RelativeLayout>(ViewIds.floorPlanningCell).isEnabled = false
    }

    override fun showSchedulingCell() {
        requireView().findViewById<RelativeLayout>(ViewIds.schedulingCell).visibility =
                View.VISIBLE
    }

    override fun hideSchedulingCell() {
        requireView().findViewById<RelativeLayout>(ViewIds.schedulingCell).visibility =
                View.GONE
    }

    override fun enableSchedulingCell() {
        requireView().findViewById<RelativeLayout>(ViewIds.schedulingCell).isEnabled = true
    }

    override fun disableSchedulingCell() {
        requireView().findViewById<RelativeLayout>(ViewIds.schedulingCell).isEnabled = false
    }

    override fun setRobotOnline() {
        (requireView().findViewById<RelativeLayout>(ViewIds.robotCell).findViewById<View>(R.id.robotIcon) as ImageView)
                .setImageResource(R.drawable.side_menu_robot_image_selector)

        // ColorStateList uses the first row that matches. The order is pressed, then selected,
        // then not enabled (the minus sign negates state_enabled), and the empty row is the
        // default. So a pressed, disabled text takes the selected color, because the pressed row
        // comes first.
        requireView().findViewById<TextView>(ViewIds.robotText).setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(resources.getColor(R.color.side_menu_subtitle_text_color_selected), resources.getColor(R.color.side_menu_subtitle_text_color_selected), resources.getColor(R.color.side_menu_subtitle_text_color_disabled), resources.getColor(R.color.side_menu_subtitle_text_color))))


    }

    override fun setRobotOffline() {
        (requireView().findViewById<RelativeLayout>(ViewIds.robotCell).findViewById<View>(R.id.robotIcon) as ImageView)
                .setImageResource(R.drawable.icn_robot_offline)

        // A single color replaces the state list, so the robot text stops reacting to press and
        // selection until setRobotOnline runs again. This color is read from the application
        // instance's resources.
        requireView().findViewById<TextView>(ViewIds.robotText).setTextColor(NeatoApplication.instance.resources.getColor(R.color.side_menu_text_offline))
    }

    override fun showMessage(message: String) {
        // The message is shown only when the fragment is added, and goes through the host
        // activity, which must be a BaseActivity.
        if (isAdded) {
            (activity as BaseActivity).showMessage(message)
        }
    }

    /**
     * Here pressed and selected map to color_primary_dark, while the disabled and default rows
     * both map to color_attention, so an idle subtitle is drawn in the attention color.
     */
    override fun showExplorationBadge() {
        val stateList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(resources.getColor(R.color.color_primary_dark), resources.getColor(R.color.color_primary_dark), resources.getColor(R.color.color_attention), resources.getColor(R.color.color_attention)))
        requireView().findViewById<TextView>(ViewIds.floor_planner_subtitle).setTextColor(stateList)
        requireView().findViewById<RelativeLayout>(ViewIds.exploration_available_badge).visibility = View.VISIBLE
    }

    /**
     * This restores the same state list setRobotOnline uses. INVISIBLE keeps the badge's space, so
     * the subtitle does not shift when the badge toggles.
     */
    override fun hideExplorationBadge() {
        val stateList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(resources.getColor(R.color.side_menu_subtitle_text_color_selected), resources.getColor(R.color.side_menu_subtitle_text_color_selected), resources.getColor(R.color.side_menu_subtitle_text_color_disabled), resources.getColor(R.color.side_menu_subtitle_text_color)))
        requireView().findViewById<TextView>(ViewIds.floor_planner_subtitle).setTextColor(stateList)
        requireView().findViewById<RelativeLayout>(ViewIds.exploration_available_badge).visibility = View.INVISIBLE
    }

    /**
     * activity is null once the fragment is detached, so both checks come before the cast to
     * HomeActivity.
     */
    override fun onHomeRequested() {
        val hostActivity = activity
        if (isAdded && hostActivity != null) {
            (hostActivity as HomeActivity).closeDrawer()
        }
    }

    companion object {

        private var TAG = "SideMenuFragment"
    }

    protected override fun getFragmentTag(): String {
        return SideMenuFragment.TAG
    }

    /**
     * The presenter object is returned as its own factory, so SideMenuDefaultPresenter has to
     * implement PresenterFactory.
     */
    protected override fun createPresenterFactory(): PresenterFactory<SideMenuPresenterContract>? {
        return SideMenuDefaultPresenter()
    }

    /**
     * The navigator is set before attachView, so the presenter already has it when it receives the
     * view. The cast requires the fragment to be attached to a HomeActivity.
     */
    protected override fun setPresenter(presenter: SideMenuPresenterContract) {
        this.presenter = presenter
        this.presenter.setNavigator(HomeNavigator(activity as HomeActivity))
        presenter.attachView(this)
    }

    /**
     * The robot, which may be null, goes to the presenter unchecked. Any null handling is the
     * presenter's.
     */
    fun onRobotSelected(robot: Robot?) {
        presenter.selectRobot(robot)
    }

    fun onRobotUpdated(robot: Robot?) {
        presenter.updateRobot(robot)
    }

    /** The home screen asks for this after its robot, map, status or schedule changed. */
    fun refresh() = presenter.refresh()

    /**
     * Like the other onXxxSelected methods, this only delegates. What opens is up to the
     * presenter, which was given the HomeNavigator in setPresenter.
     */
    fun onSchedulingSelected() {
        presenter.openScheduling()
    }

    fun onFloorPlanningSelected() {
        presenter.openFloorPlanning()
    }

    fun onShopSelected() {
        presenter.openShop()
    }

    fun onHelpSelected() {
        presenter.openHelp()
    }
}
