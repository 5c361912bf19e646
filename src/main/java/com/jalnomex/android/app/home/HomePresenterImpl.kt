package com.jalnomex.android.app.home

import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.data.ApiResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * The home screen's logic: it shows the dashboard, keeps the robot chosen there, and on request
 * reloads the account's robots or the chosen robot's state and hands the robot to the screen.
 */
class HomePresenterImpl : HomePresenter {
    private val beehive = KoinJavaComponent.get(BeehiveRepository::class.java)
    private val nucleo = KoinJavaComponent.get(NucleoRepository::class.java)
    /**
     * Uses the Main dispatcher because listener calls touch views. A single Job lets destroy
     * cancel every load.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private val model = HomeModel()
    private var listener: HomeListener? = null

    override fun setListener(listener: HomeListener) {
        this.listener = listener
        // The dashboard shows as soon as the screen attaches, with the chosen robot, possibly
        // null.
        listener.showDashboard(model.robot)
    }

    override fun showDashboard() {
        listener?.showDashboard(model.robot)
    }

    override fun selectRobot(robot: Robot) {
        // Only stored. Nothing loads until updateRobot or refreshRobots.
        model.robot = robot
    }

    /** Reads the account's robots again, keeps the chosen one (or takes the first) and updates it. */
    override fun refreshRobots() {
        scope.launch {
            val reply = beehive.getRobots()
            // A failed reply keeps the previous list and the chosen robot.
            if (reply.status != ApiResource.ResponseStatus.SUCCESS) return@launch
            val list = reply.data.optJSONArray("robots")
            // A reply without a robots array gives an empty list. list!! is reached only when the
            // length is above zero.
            model.robots = (0 until (list?.length() ?: 0)).map { Robot.fromJson(list!!.getJSONObject(it)) }
            // Matched by serial because the list holds new objects. With an empty list the choice
            // becomes null and updateRobot does nothing.
            model.robot = model.robots.firstOrNull { it.serial == model.robot?.serial } ?: model.robots.firstOrNull()
            updateRobot()
        }
    }

    override fun reconnectRobot() = updateRobot()

    /** Asks the chosen robot for its state and hands the robot to the screen. */
    override fun updateRobot() {
        // Read before launching, so a robot chosen later does not change this request.
        val robot = model.robot ?: return
        scope.launch {
            // The state is set on the same robot object the screen receives.
            robot.state = nucleo.getRobotState(robot)
            listener?.onRobotUpdated(robot)
        }
    }

    /** A changed floor plan changes the robot's record, so the robots are read again. */
    override fun onMapChanged(map: PersistentMap) = refreshRobots()

    override fun destroy() {
        // Cancels pending loads so none reaches the screen. Launches on the cancelled scope never
        // run.
        scope.cancel()
        listener = null
    }
}
