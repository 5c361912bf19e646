/*
 * Holds the view, the HomeNavigator and the chosen robot, and renders the robot and feature cells
 * from that robot's state. attachView fetches the account email; selectRobot and updateRobot both
 * store the robot and re-render. The open methods mark a cell and delegate to the navigator. Until
 * setNavigator is called, they only change the cell selection.
 */
package com.jalnomex.android.app.menu

import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.utils.RobotStatusUtils
import com.jalnomex.android.base.PresenterFactory
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.data.ApiResource
import com.jalnomex.android.managers.session.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * The side menu's presenter, which is also its own factory: it shows the account's email and the
 * robot the home screen chose, and opens what the cells stand for.
 */
class SideMenuDefaultPresenter : SideMenuPresenterContract, PresenterFactory<SideMenuPresenterContract> {
    private val beehive = KoinJavaComponent.get(BeehiveRepository::class.java)
    private val scope = CoroutineScope(Dispatchers.Main)
    private var view: SideMenuView? = null
    private var navigator: HomeNavigator? = null
    /**
     * Null until selectRobot runs; while null, refresh and the scheduling and floor-planning
     * openers return at once.
     */
    private var robot: Robot? = null

    override fun create(): SideMenuPresenterContract = this

    override fun attachView(view: SideMenuView) {
        this.view = view
        view.selectRobotCell()
        scope.launch {
            val reply = beehive.getUser()
            // The view is read again when the reply arrives, so the email goes to whatever view is
            // attached then; a failed request leaves it unset.
            if (reply.status == ApiResource.ResponseStatus.SUCCESS) this@SideMenuDefaultPresenter.view?.setEmail(reply.data.optString("email"))
        }
    }

    override fun setNavigator(navigator: HomeNavigator) {
        this.navigator = navigator
    }

    override fun selectRobot(robot: Robot?) {
        this.robot = robot
        refresh()
    }

    override fun updateRobot(robot: Robot?) = selectRobot(robot)

    override fun refresh() {
        // Needs both a view and a robot, else nothing is drawn. A robot with no state yet counts
        // as offline, e.g. state null gives online false.
        val view = view ?: return
        val robot = robot ?: return
        val state = robot.state
        val online = state != null && !RobotStatusUtils.isOffline(state)
        view.setRobotName(robot.name ?: "")
        if (online) view.setRobotOnline() else view.setRobotOffline()
        if (SessionManager.INSTANCE.getExploration(robot.serial) != null) view.showExplorationBadge() else view.hideExplorationBadge()
        // An online robot tells what it offers; an offline one keeps its cells, disabled.
        if (online && !robot.hasService("schedule")) view.hideSchedulingCell() else view.showSchedulingCell()
        // Example: an online robot without "maps" hides floor planning, while an offline robot
        // shows both cells, disabled below.
        if (online && !robot.hasService("maps")) view.hideFloorPlanningCell() else view.showFloorPlanningCell()
        if (online) {
            view.enableSchedulingCell()
            view.enableFloorPlanningCell()
            view.setFloorPlannerSubtitle("")
        } else {
            view.disableSchedulingCell()
            view.disableFloorPlanningCell()
            view.setFloorPlannerSubtitle(NeatoApplication.getAppContext().getString(R.string.floor_plan_not_available))
        }
    }

    /**
     * Highlight, navigation, then onHomeRequested, in that order; a missing navigator skips only
     * the navigation.
     */
    override fun openDashboard() {
        view?.selectRobotCell()
        navigator?.showDashboard()
        view?.onHomeRequested()
    }

    override fun openScheduling() {
        val robot = robot ?: return
        view?.selectSchedulingCell()
        navigator?.openScheduling(robot)
        view?.onHomeRequested()
    }

    override fun openFloorPlanning() {
        val robot = robot ?: return
        view?.selectFloorPlanningCell()
        navigator?.openFloorPlanning(robot)
        view?.onHomeRequested()
    }

    /**
     * Shop and help select no cell and skip onHomeRequested; the navigator opens both as web
     * pages. Settings marks its cell but also skips onHomeRequested.
     */
    override fun openShop() {
        navigator?.openShop()
    }

    override fun openHelp() {
        navigator?.openHelp()
    }

    override fun openMySettings() {
        view?.selectMySettingsCell()
        navigator?.openMySettings()
    }
}
