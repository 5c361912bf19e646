/*
 * Shows a waiting screen while a robot that has just been given Wi-Fi settings comes back online,
 * with its name, picture and an mm:ss count of the time spent waiting. The robot and network name
 * arrive as intent extras and are saved again with the start time, so a recreated screen keeps
 * counting from the same moment. Polling runs on a one-second schedule from onResume until onStop.
 * Robot checks run as coroutines on a main-thread scope that is cancelled in onDestroy. After 180
 * seconds a not-connected dialog is offered.
 */
package com.jalnomex.android.app.easywifi.finalization.addwifi

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.app.easywifi.model.EasyWifiInfo
import com.jalnomex.android.app.home.HomeActivity
import com.jalnomex.android.app.robot.model.RobotModelHelper
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.domain.ui.images.RobotImageResolver
import com.jalnomex.android.helpers.tracking.SessionTracker
import com.jalnomex.android.utils.AppLogger
import com.jalnomex.android.utils.ScheduleFormatter
import com.jalnomex.android.utils.StringUtils
import com.jalnomex.android.views.NeatoToolbar
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

@Suppress("Unused")
class EasyConnectWaitRobotReconnectionActivity : BaseActivity() {

    /**
     * With a supervisor job, one failed check does not cancel other checks; cancelling it in
     * onDestroy stops any pending checks.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    companion object {
        private const val LOG_TAG = "EasyConnectWaitRobotReconnectionActivity"

        /**
         *  max interval in which robot must be connected to server
         */
        private const val MAX_CHECK_INTERVAL = 180 //3min
    }

    /**
     * The same keys are used for the intent extras and for the saved-state bundle.
     */
    private val easyWifiInfoKey = "EASY_WIFI_INFO"
    private val ssidKey = "SSID"
    private val startTimeKey = "START_TS_KEY"

    val nucleoRepository: NucleoRepository by inject()

    private var easyWifiInfo: EasyWifiInfo? = null
    private var ssid: String? = null

    /**
     * One task instance is handed to every executor that startPolling creates.
     */
    private var pollRunnable: Runnable = PollRunnable(this)

    /**
     * Wall-clock millis at which waiting began; set once on first create and restored afterwards.
     */
    private var startTime = 0L
    private var polling = false

    private var state = 0

    /**
     * Null while not polling; stopPolling clears it so the next start builds a fresh executor.
     */
    private var pollExecutor: ScheduledThreadPoolExecutor? = null

    /**
     * Reading this has side effects. Example: startTime 0 and now 180001 ms gives true, and while
     * polling it also stops the executor and shows the dialog; exactly 180000 ms still gives
     * false.
     */
    private val isTimedOut: Boolean
        get() {
            var timedout = false
            if (polling && ScheduleFormatter.currentTimeMillis() - startTime > MAX_CHECK_INTERVAL * 1000) {
                stopPolling()
                showRobotNotConnectedDialog()
                timedout = true
            } else if (ScheduleFormatter.currentTimeMillis() - startTime > MAX_CHECK_INTERVAL * 1000) {
                timedout = true
            }

            return timedout
        }

    fun getState(): Int {
        return state
    }

    fun setState(state: Int) {
        this.state = state
    }

    /**
     * Back leaves the setup flow for home instead of returning to the previous screen.
     */
    override fun onBackPressed() {
        navigateHome()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_easy_wifi_wait_robot_reconnection)

        val aToolbar = findViewById<NeatoToolbar>(ViewIds.toolbar)
        aToolbar.setTitle(getString(R.string.title_activity_setup_robot))
        aToolbar.setNavigationOnClickListener(View.OnClickListener { navigateHome() })

        val extras = intent.extras
        if (extras != null) {
            easyWifiInfo = extras.getParcelable(easyWifiInfoKey)
            ssid = extras.getString(ssidKey)
        }
        // A restore keeps the original start time, so the timer is redrawn at once with the full
        // elapsed time; saved values replace those read from the extras.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
            updateTimer()
        } else
            startTime = ScheduleFormatter.currentTimeMillis()
        updateStatusViews()
    }

    internal fun navigateHome() {
        val intent = Intent(applicationContext, HomeActivity::class.java)
        // The two flags are distinct bits, so adding them equals OR-ing them; the task is cleared,
        // so this screen does not stay underneath home.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun showRobotNotConnectedDialog() {
        // isTimedOut can trigger this again on later reads, so an open dialog is left alone.
        if (dialog?.isShowing == true)
            return

        showDialog(R.string.robot_not_connected,
                R.string.troubleshooting_tips_message,
            false,
            RobotNotConnectedListener(this),
            null,
            NoOpListener,
            R.string.ok,
            -1,
            R.string.is_my_router_supported)
    }

    internal fun showRobotOnlineDialog() {

        showDialog(getString(R.string.robot_connected),
                "${easyWifiInfo!!.robot!!.name} ${getString(R.string.is_now_online)}",
                false,
                RobotOnlineListener(this),
                null,
                null,
                R.string.ok,
                -1, -1)

    }

    private fun updateStatusViews() {
        // Needs easyWifiInfo and its robot to be present; the name views are filled only for a
        // non-empty name, and the image only for a non-empty model.
        if (!StringUtils.isEmpty(easyWifiInfo!!.robot!!.name)) {
            val titleView = findViewById<TextView>(ViewIds.connectingMessage)
            titleView.text = "${getString(R.string.please_wait_while)} ${easyWifiInfo!!.robot!!.name} ${getString(R.string.is_connecting_to)} $ssid"

            val robotName = findViewById<TextView>(ViewIds.robotName)
            robotName.text = easyWifiInfo!!.robot!!.name
        }

        if (!StringUtils.isEmpty(RobotModelHelper.getModel(easyWifiInfo!!.robot!!)))
            setRobotImage(RobotModelHelper.getModel(easyWifiInfo!!.robot!!))
    }

    internal fun updateTimer() {
        // Once the limit has passed, the counter is cleared instead of counting further.
        if (isTimedOut) {
            val timerText = findViewById<TextView>(ViewIds.timerText)
            timerText.text = ""
        } else {
            //update timer
            val currTime = ScheduleFormatter.currentTimeMillis() - startTime
            // Minutes plus leftover seconds. Example: 125000 ms gives 2 minutes and 125 - 120 = 5
            // seconds, shown as "02:05".
            val time = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(currTime),
                    TimeUnit.MILLISECONDS.toSeconds(currTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currTime)))
            val timerText = findViewById<TextView>(ViewIds.timerText)
            timerText.text = time + ""
        }
    }

    private fun setRobotImage(model: String?) {
        val robotImageView = findViewById<ImageView>(ViewIds.robotImage)
        robotImageView.setImageResource(RobotImageResolver.getImageResource(model!!))
    }

    override fun onResume() {
        super.onResume()
        // Polling runs from here until onStop, so the timeout may stop it and say so.
        polling = true
        startPolling()
        // Records the robot serial with the session tracker each time the screen resumes.
        SessionTracker.track(easyWifiInfo!!.serial)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(easyWifiInfoKey, easyWifiInfo)
        outState.putString(ssidKey, ssid)
        outState.putLong(startTimeKey, startTime)
    }

    override fun onStop() {
        super.onStop()
        // Stopping here keeps the schedule from running while the screen is hidden; startTime is
        // unchanged, so the time spent away still counts toward the limit.
        stopPolling()
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    private fun restoreState(savedInstanceState: Bundle) {
        easyWifiInfo = savedInstanceState.getParcelable(easyWifiInfoKey)
        ssid = savedInstanceState.getString(ssidKey)
        startTime = savedInstanceState.getLong(startTimeKey)
    }

    fun launchRobotCheck() {

        // With no robot, nothing is launched.
        if (easyWifiInfo == null || easyWifiInfo?.robot == null)
            return

        val robot = easyWifiInfo!!.robot!!

        // The check runs on the main dispatcher inside the scope, so onDestroy cancels it.
        scope.launch(block = RobotStatusCheck(this@EasyConnectWaitRobotReconnectionActivity, robot))
    }

    fun startPolling() {
        // A new executor is built only when none is usable, so repeated onResume calls do not
        // schedule the task twice.
        if (pollExecutor == null || pollExecutor!!.isShutdown || pollExecutor!!.isTerminated || pollExecutor!!.isTerminating) {

            AppLogger.debug(LOG_TAG, "### START CHECK NEW ROBOT POLLING")

            // The cast holds because this JDK factory returns a ScheduledThreadPoolExecutor.
            pollExecutor = Executors.newScheduledThreadPool(5) as ScheduledThreadPoolExecutor

            // First run after one second, then once every second.
            pollExecutor!!.scheduleAtFixedRate(pollRunnable, 1, 1, TimeUnit.SECONDS)
        }
    }

    fun stopPolling() {
        AppLogger.debug(LOG_TAG, "### STOP CHECK NEW ROBOT POLLING")

        if (pollExecutor != null && !pollExecutor!!.isShutdown) {
            // After shutdown a ScheduledThreadPoolExecutor by default runs no further periodic
            // tasks.
            pollExecutor!!.shutdown()
            pollExecutor = null
        }
    }

}
