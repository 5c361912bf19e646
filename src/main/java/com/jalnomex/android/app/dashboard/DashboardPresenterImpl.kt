/*
 * Drives the dashboard screen. attachView binds RobotStateService, registers for the state
 * broadcasts and starts reload, and detachView undoes them. Robots come from BeehiveRepository;
 * states and command replies come from NucleoRepository. Each reply is stored by keep into the
 * robot objects held in model, then drawn by show, which rebuilds the screen from the selected
 * robot's last known state. Coroutines run on the main dispatcher, so model changes and view calls
 * share the UI thread. Replies that arrive after detach find view and router null and draw
 * nothing.
 */
package com.jalnomex.android.app.dashboard

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.app.dashboard.contract.DashboardPresenter
import com.jalnomex.android.app.dashboard.contract.DashboardView
import com.jalnomex.android.app.dashboard.viewmodel.DashboardModel
import com.jalnomex.android.app.dashboard.viewmodel.RobotItemViewModel
import com.jalnomex.android.app.dashboard.viewmodel.RobotsViewModel
import com.jalnomex.android.app.robot.model.CleaningMode
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.model.RobotState
import com.jalnomex.android.app.robot.persistentmaps.FloorPlans
import com.jalnomex.android.app.robot.persistentmaps.model.BoundaryState
import com.jalnomex.android.app.robot.utils.RobotStatusUtils
import com.jalnomex.android.app.services.RobotStateService
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.data.ApiResource
import com.jalnomex.android.errors.ApiErrors
import com.jalnomex.android.managers.session.SessionManager
import com.jalnomex.android.robotservices.cleaning.CleaningParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * The dashboard's logic: loads the account's robots and the selected robot's state, sends the
 * commands and shows each reply. The account server gives the robots, their robot server the
 * state; every command's reply is the robot's state after it.
 */
class DashboardPresenterImpl : DashboardPresenter {
    /**
     * Both repositories come from Koin when the presenter is built, so Koin must already be
     * started.
     */
    private val beehive = KoinJavaComponent.get(BeehiveRepository::class.java)
    private val nucleo = KoinJavaComponent.get(NucleoRepository::class.java)
    /**
     * Jobs launched here are not tied to the view and keep running after detachView.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * The application context outlives the activity, so it holds the service binding and the
     * receiver registration.
     */
    private val context = NeatoApplication.getAppContext()
    /**
     * view and router are the same attached object, set in attachView and cleared in detachView.
     */
    private var view: DashboardView? = null
    private var router: DashboardRouter? = null
    // The account's robots and the selected one.
    private val model = RobotViewModel(DashboardModel(), null)
    // The robot alert the user closed; it stays closed until the robot reports another.
    private var closedAlert: String? = null
    // While the dashboard is there, the robot state service polls the shown robot.
    private var service: RobotStateService? = null
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The service starts polling whatever robot is selected when it connects, which may be
            // none; select updates it later.
            service = (binder as RobotStateService.RobotStateBinder).getService().apply { setRobot(model.robot) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }
    // The shown robot's polled state is shown as a command's reply; a new exploration shows its badges.
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive before the first robot is selected are ignored.
            val robot = model.robot ?: return
            val polled = intent.getParcelableExtra<Robot>("ROBOT")
            // A state for a robot other than the selected one is ignored. A broadcast without a
            // ROBOT extra, such as the exploration one, falls through to a redraw.
            if (polled != null && polled.serial != robot.serial) return
            polled?.state?.let { keep(robot, it) }
            show()
            router?.onRobotSelected(robot)
        }
    }

    /**
     * The type bound makes the one view object serve as both DashboardView and DashboardRouter.
     */
    override fun <T> attachView(view: T) where T : DashboardView, T : DashboardRouter {
        this.view = view
        this.router = view
        view.showWelcomeLoading()
        // BIND_AUTO_CREATE starts the service if needed. The connection arrives asynchronously, so
        // the first select may run while service is still null.
        context.bindService(Intent(context, RobotStateService::class.java), connection, Context.BIND_AUTO_CREATE)
        context.registerReceiver(receiver, IntentFilter("com.jalnomex.android.ON_NEW_ROBOT_STATE").apply { addAction("com.jalnomex.android.ON_NEW_EXPLORATION_AVAILABLE") })
        reload()
    }

    override fun detachView() {
        context.unregisterReceiver(receiver)
        context.unbindService(connection)
        service = null
        view = null
        router = null
    }

    override fun reload() {
        scope.launch {
            view?.hideGenericError()
            val reply = beehive.getRobots()
            if (reply.status != ApiResource.ResponseStatus.SUCCESS) {
                view?.hideWelcomeLoading()
                // A code of 0 is treated as no server answer and gets the connection message; any
                // other failure gets the generic server error.
                view?.showGenericError(context.getString(if (reply.code == 0) R.string.unable_to_connect else R.string.generic_server_error_message))
                return@launch
            }
            // A missing robots array counts as zero robots and leads to the no-robots screen.
            val list = reply.data.optJSONArray("robots")
            val robots = ArrayList<Robot>()
            // list!! cannot fail here: when list is null the range is empty and the loop body
            // never runs.
            for (i in 0 until (list?.length() ?: 0)) robots.add(Robot.fromJson(list!!.getJSONObject(i)))
            model.dashboardModel.robots = robots
            // The selection survives reloads by serial. With A and B loaded and B selected, B
            // stays selected; if B is gone, the first robot is taken.
            model.robot = robots.firstOrNull { it.serial == model.robot?.serial } ?: robots.firstOrNull()
            val robot = model.robot
            if (robot == null) {
                view?.hideWelcomeLoading()
                view?.hideIdleState()
                view?.hideChooseRobotIcon()
                view?.showNoRobots()
                view?.initializePlayer()
                return@launch
            }
            view?.hideNoRobots()
            select(robot)
        }
    }

    override fun chooseRobot(isListOpen: Boolean) {
        view?.toggleRobotList()
    }

    /** The list shows every robot's status, so each is asked for its state. */
    override fun robotListOpened() {
        scope.launch {
            // toList iterates a copy, and show runs once after every robot has answered, one
            // request at a time.
            for (robot in model.dashboardModel.robots.toList()) keep(robot, nucleo.getRobotState(robot))
            show()
        }
    }

    override fun robotListClosed() {
        // Nothing to do: the list keeps the states it showed.
    }

    override fun selectRobotItem(robot: RobotItemViewModel) {
        // A row whose serial is no longer in the model is ignored.
        val chosen = robotOf(robot) ?: return
        view?.hideRobotListImmediately()
        // The selection changes before the request, so redraws during the wait already show the
        // new robot.
        model.robot = chosen
        scope.launch { select(chosen) }
    }

    /** The home screen hands over a robot it refreshed. */
    override fun changeRobot(robot: Robot) {
        val robots = model.dashboardModel.robots
        val index = robots.indexOfFirst { it.serial == robot.serial }
        // A robot not in the list still becomes the selection, but it is not added to the list.
        if (index >= 0) robots[index] = robot
        model.robot = robot
        // A robot that already has a state is drawn at once; otherwise select fetches one.
        if (robot.state == null) scope.launch { select(robot) } else show()
    }

    override fun findRobot(robot: RobotItemViewModel) {
        val found = robotOf(robot) ?: return
        scope.launch {
            val state = nucleo.findMe(found)
            keep(found, state)
            if (!isOk(state)) refused(state)
            show()
        }
    }

    override fun openRobotSettings(robot: RobotItemViewModel) {
        robotOf(robot)?.let { router?.openRobotSettings(it) }
    }

    /**
     * The robot's current mode is reused, and TURBO is sent when the state or its mode is unknown.
     */
    override fun startCleaning() = command { nucleo.startCleaning(it, CleaningParams().apply { mode = it.state?.mode ?: CleaningMode.TURBO }) }

    override fun cleanAnyway() = startCleaning()

    override fun pauseCleaning() = command { nucleo.pauseCleaning(it) }

    override fun resumeCleaning() = command { nucleo.resumeCleaning(it) }

    override fun stopCleaning() = command { nucleo.stopCleaning(it) }

    override fun sendToBase() = command { nucleo.sendToBase(it) }

    override fun requestBatteryInfo() = batteryInfo(false)

    override fun requestBatteryInfoCleaning() = batteryInfo(true)

    override fun batteryInfoClicked() {
        // Without a known state the robot counts as not busy.
        view?.hideBatteryInfo(model.robot?.state?.let { RobotStatusUtils.isRobotBusy(it) } ?: false)
    }

    override fun openErrorDetails() {
        val state = model.robot?.state ?: return
        // A missing error text or missing details are passed as empty strings.
        view?.showAlertDialog(state.error ?: "", state.errorDetails ?: "", false)
    }

    /** Asked from the dialog of a command refused for the robot's error, which closes as this runs. */
    override fun showErrorDetails() {
        model.robot?.state?.errorDetails?.let { view?.showMessage(it) }
    }

    override fun openNotification() {
        // Alerts are compared by text, so the same alert reported again later stays hidden, while
        // a different text shows again.
        closedAlert = model.robot?.state?.alert
        view?.hideNotification()
    }

    override fun openCleaningModes() {
        model.robot?.let { router?.openCleaningModes(it) }
    }

    override fun openMaps() {
        model.robot?.let { router?.openMaps(it) }
    }

    override fun openStats() {
        model.robot?.let { router?.openStats(it) }
    }

    /**
     * While the robot cleans zones the zones button leads to their progress; for an idle robot with
     * zones it opens the zone picker on the robot's floor plan, for a zone clean.
     */
    override fun openZonesSelection() {
        val robot = model.robot ?: return
        // A robot with no known state is treated as idle and gets the zone picker.
        if (robot.state?.let { RobotStatusUtils.isRobotBusy(it) } == true) {
            router?.showStatus(robot)
            return
        }
        scope.launch {
            // Only the first floor plan is offered; a null or empty list shows a message instead.
            val map = FloorPlans.list(robot)?.firstOrNull()
            if (map == null) view?.showMessage(context.getString(R.string.floor_plan_not_available)) else router?.pickZones(robot, map)
        }
    }

    override fun addNewRobot() {
        router?.addRobot()
    }

    // No line says when to ask for a rating, an app update or maintenance, so this presenter
    // shows none of those prompts and their answers need nothing.
    override fun updateApp() {}

    override fun openMaintenanceHelp() {}

    override fun rateApp() {}

    override fun remindRateLater() {}

    override fun dismissRate() {}

    override fun dialogClosed() {}

    /** Asks the robot for its state and shows it; the home screen follows the choice. */
    private suspend fun select(robot: Robot) {
        service?.setRobot(robot)
        val state = nucleo.getRobotState(robot)
        keep(robot, state)
        // robot.state is still null only when this reply was a network error and no earlier state
        // existed. In that case the loading ends and the failure is reported; any other refusal is
        // stored and drawn by show.
        if (robot.state == null) {
            view?.hideWelcomeLoading()
            refused(state)
        }
        show()
        // The home screen is told even when the state could not be fetched.
        router?.onRobotSelected(robot)
    }

    /**
     * The robot is captured before launch, so the reply is stored on it even if the selection
     * changes while the command runs.
     */
    private fun command(send: suspend (Robot) -> RobotState) {
        val robot = model.robot ?: return
        scope.launch {
            view?.showLoading()
            val state = send(robot)
            view?.hideLoading()
            keep(robot, state)
            if (!isOk(state)) refused(state)
            show()
            router?.onRobotSelected(robot)
        }
    }

    private fun batteryInfo(isCleaning: Boolean) {
        val robot = model.robot ?: return
        view?.toggleBatteryInfo(isCleaning)
        scope.launch {
            val state = nucleo.getRobotState(robot)
            keep(robot, state)
            if (isOk(state)) {
                // Above 20% the text uses the primary color, otherwise the attention color: 21
                // gives primary, 20 gives attention.
                val color = ContextCompat.getColor(context, if (state.charge > 20) R.color.color_primary_dark else R.color.color_attention)
                val status = if (state.isCharging) context.getString(R.string.robot_status_charging) else null
                view?.setBatteryInfo(isCleaning, "${state.charge}%", null, status, color)
            } else {
                view?.hideBatteryInfo(isCleaning)
                // On failure the battery panel closes and the reason is shown.
                refused(state)
            }
            show()
        }
    }

    /** A reply without any answer leaves the last known state; any other reply replaces it. */
    private fun keep(robot: Robot, state: RobotState) {
        // For example, a network error during cleaning keeps the robot shown as cleaning rather
        // than blank.
        if (state.resourceState != ApiErrors.NETWORK_ERROR) robot.state = state
    }

    private fun refused(state: RobotState) {
        // The first matching reason wins: no connection, then offline, then a plain refusal.
        val message = context.getString(when {
            state.resourceState == ApiErrors.NETWORK_ERROR -> R.string.unable_to_connect
            RobotStatusUtils.isOffline(state) -> R.string.robot_is_not_available_or_offline
            else -> R.string.robot_command_refused
        })
        // Only an online robot's error opens a dialog. Its last argument says whether details
        // exist, which showErrorDetails then shows.
        if (state.error != null && !RobotStatusUtils.isOffline(state)) {
            view?.showAlertDialog(message, state.error, state.errorDetails != null)
        } else {
            view?.showMessage(message)
        }
    }

    private fun show() {
        // Nothing is drawn without a view or a selected robot.
        val view = view ?: return
        val robot = model.robot ?: return
        val robots = model.dashboardModel.robots
        view.setRobots(RobotsViewModel(robots.map { item(it) }))
        // The robot list also offers "Add a robot", so it opens for a single robot too.
        view.showChooseRobotIcon()
        view.setRobotName(robot.name ?: "")
        view.setRobotImage(robot.robotImageResource)
        // The menu badge shows whether the session holds an exploration for this serial.
        if (SessionManager.INSTANCE.getExploration(robot.serial) != null) view.showMenuBadge() else view.hideMenuBadge()
        // Without a state only the list and header are drawn, and the welcome loading stays up.
        val state = robot.state ?: return
        view.hideWelcomeLoading()
        // An offline robot gets only its status and the offline image. The clean and mode buttons,
        // battery, error box, notification and zones button are disabled or hidden.
        if (RobotStatusUtils.isOffline(state)) {
            view.hideCleaningState()
            view.showIdleState()
            view.showOfflineImage()
            view.setRobotStatus(status(state))
            view.disableCleanButton()
            view.disableCleaningModeButton()
            view.hideBatteryIcon()
            view.hideErrorBox()
            view.hideNotification()
            view.hideZonesButton()
            return
        }
        view.hideOfflineImage()
        view.setBatteryIcon(batteryIcon(state))
        view.showBatteryIcon()
        // Any mode other than ECO, including none, shows the turbo icon.
        view.setCleaningModeIcon(if (state.mode == CleaningMode.ECO) R.drawable.chart_eco_mini_icon else R.drawable.chart_turbo_mini_icon)
        if (state.error != null) view.showErrorBox(state.error, state.errorDetails) else view.hideErrorBox()
        if (state.alert != null && state.alert != closedAlert) {
            view.setNotificationTitle(robot.name ?: "")
            view.setNotificationMessage(state.alert)
            view.showNotification()
        } else {
            view.hideNotification()
        }
        if (RobotStatusUtils.isRobotBusy(state)) {
            view.hideIdleState()
            view.showCleaningState()
            view.setCleaningStatus(status(state))
            // A paused robot can resume or go to base; a running one can only pause, with docking
            // disabled.
            if (state.state == RobotState.STATE_PAUSED) {
                view.hidePauseButton()
                view.showResumeButton()
                view.enableResumeButton()
                view.enableDockButton()
            } else {
                view.hideResumeButton()
                view.showPauseButton()
                view.enablePauseButton()
                view.disableDockButton()
            }
            view.enableStopButton()
            // The zone being cleaned is preferred, else the first listed zone; with no zones the
            // button hides.
            val zone = state.zones.firstOrNull { it.state == BoundaryState.CURRENT } ?: state.zones.firstOrNull()
            if (zone != null) {
                view.setZonesText(zone.name)
                view.setZonesIcon(R.drawable.icn_zone_picked)
                view.showZonesButton()
            } else {
                view.hideZonesButton()
            }
        } else {
            view.hideCleaningState()
            view.showIdleState()
            view.setRobotStatus(status(state))
            // Zone picking is offered only to an idle robot that has the maps service but not maps
            // at basic-1.
            if (state.state == RobotState.STATE_IDLE && robot.hasService("maps") && !robot.hasService("maps", "basic-1")) {
                view.setZonesText(context.getString(R.string.dashboard_clean_zones))
                view.setZonesIcon(R.drawable.icn_zone_pick)
                view.showZonesButton()
            } else {
                view.hideZonesButton()
            }
            // Cleaning can start only from idle; any other state that is not busy disables both
            // buttons.
            if (state.state == RobotState.STATE_IDLE) {
                view.enableCleanButton()
                view.enableCleaningModeButton()
            } else {
                view.disableCleanButton()
                view.disableCleaningModeButton()
            }
        }
    }

    /**
     * Find-me is offered only for a robot with a known, online state that has the findMe service,
     * and the row is marked selected by matching serial.
     */
    private fun item(robot: Robot) = RobotItemViewModel(robot.serial, robot.name ?: "", status(robot.state),
        robot.robotImageResource, robot.serial == model.robot?.serial,
        robot.state?.let { !RobotStatusUtils.isOffline(it) && robot.hasService("findMe") } ?: false)

    private fun robotOf(item: RobotItemViewModel) = model.dashboardModel.robots.firstOrNull { it.serial == item.serial }

    /**
     * Results are matched ignoring case, so OK and ok both count as success.
     */
    private fun isOk(state: RobotState) = state.result.equals("ok", ignoreCase = true)

    /**
     * Order decides overlaps: offline wins over everything, then error over pause, docking over
     * cleaning, and charging over docked, so a robot charging on its base reads as charging.
     */
    private fun status(state: RobotState?): String {
        if (state == null) return ""
        return context.getString(when {
            RobotStatusUtils.isOffline(state) -> R.string.offline
            state.state == RobotState.STATE_ERROR -> R.string.robot_status_error
            state.state == RobotState.STATE_PAUSED -> R.string.robot_status_paused
            state.state == RobotState.STATE_BUSY && state.action == RobotState.ACTION_DOCKING -> R.string.robot_status_returning
            state.state == RobotState.STATE_BUSY -> R.string.robot_status_cleaning
            state.isCharging -> R.string.robot_status_charging
            state.isDocked -> R.string.robot_status_docked
            else -> R.string.robot_status_ready
        })
    }

    /**
     * Thresholds are exclusive: 51 is green, 50 and 21 yellow, 20 and 6 orange, and 5 and below
     * empty, each with a charging variant.
     */
    private fun batteryIcon(state: RobotState) = when {
        state.charge > 50 -> if (state.isCharging) R.drawable.icn_battery_green_charging else R.drawable.icn_battery_green
        state.charge > 20 -> if (state.isCharging) R.drawable.icn_battery_yellow_charging else R.drawable.icn_battery_yellow
        state.charge > 5 -> if (state.isCharging) R.drawable.icn_battery_orange_charging else R.drawable.icn_battery_orange
        else -> if (state.isCharging) R.drawable.icn_battery_empty_charging else R.drawable.icn_battery_empty
    }
}
