/*
 * Keeps one current robot and its serial, polls it on a timer while the service is bound, and
 * fetches its state in a coroutine guarded by an in-flight flag. Binding starts polling on a
 * scheduled pool; destroying the service shuts that pool down, and unbinding alone leaves it
 * running. Fetches launch on the main dispatcher, and broadcastRobotState sends the held robot
 * app-wide as an extra. Clients reach the instance through RobotStateBinder.getService and drive
 * it through the internal setters and getters.
 */
package com.jalnomex.android.app.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.utils.AppLogger
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RobotStateService : Service() {

    val nucleoRepository: NucleoRepository by lazy {
        RepositoryInitializer(
            this@RobotStateService,
            null,
            null
        ).get()
    }
    /**
     * Assigned in onCreate, so reading it before onCreate throws.
     */
    lateinit var handler: Handler
    /**
     * Nothing in this class clears the flag after a launched fetch; it is cleared only through
     * setRequestInFlight or the catch in fetchRobotState.
     */
    private var requestInFlight: Boolean = false
    private var pollingExecutor: ScheduledThreadPoolExecutor? = null
    private var robot: Robot? = null
    private var robotSerial: String? = null
    private var pollingTask = PollingTask(this)
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    internal fun setRequestInFlight(requestInFlight: Boolean) {
        this.requestInFlight = requestInFlight
    }

    internal fun setRobot(robot: Robot?) {
        this.robot = robot
        // A null robot leaves the previous serial in place: after setRobot(r) with serial "A" and
        // then setRobot(null), getRobotSerial still returns "A".
        if (this.robot != null) this.robotSerial = this.robot!!.serial
    }

    internal fun getRobotSerial(): String? {
        return this.robotSerial
    }

    internal fun getRobot(): Robot? {
        return this.robot
    }

    internal fun broadcastRobotState() {
        val newRobotStateIntent = Intent("com.jalnomex.android.ON_NEW_ROBOT_STATE")
        newRobotStateIntent.putExtra("ROBOT", this.robot)
        NeatoApplication.getInstance().sendBroadcast(newRobotStateIntent)
    }

    internal fun fetchRobotState() {
        // Skips the call while a fetch is pending, so overlapping ticks don't stack requests.
        if (requestInFlight) return

        try {
            // With no robot set, nothing is launched and the flag stays false.
            robot?.run {
                val serial = this.serial
                requestInFlight = true
                scope.launch(block = FetchRobotStateTask(this@RobotStateService , this, serial))
            }
        }
        catch (e: Exception) {
            AppLogger.error(LOG_TAG, "Exception", e)
            requestInFlight = false
        }
    }

    private fun startPolling() {
        AppLogger.debug(LOG_TAG, "### START ROBOT STATE SERVICE POLLING")
        // A new pool is made only when none is live, so repeated binds don't schedule a second
        // polling task.
        if (pollingExecutor == null || pollingExecutor!!.isShutdown || pollingExecutor!!.isTerminated || pollingExecutor!!.isTerminating) {
            pollingExecutor = Executors.newScheduledThreadPool(5) as ScheduledThreadPoolExecutor
            // The first run is after 1 second, then one every 5 seconds.
            pollingExecutor!!.scheduleAtFixedRate(pollingTask, 1, 5, TimeUnit.SECONDS)
        }
    }

    private fun stopPolling() {
        AppLogger.debug(LOG_TAG, "### STOP ROBOT STATE SERVICE POLLING")
        // With the default policy, shutdown cancels the periodic task and lets a run already in
        // progress finish.
        pollingExecutor?.shutdown()
    }

    private val binder = RobotStateBinder()

    override fun onBind(intent: Intent): IBinder? {
        startPolling()
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        handler = Handler()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
    }

    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

    inner class RobotStateBinder : Binder() {
        fun getService() : RobotStateService {
            return this@RobotStateService
        }
    }

    companion object {
        private const val LOG_TAG = "RobotStateService"
    }
}
