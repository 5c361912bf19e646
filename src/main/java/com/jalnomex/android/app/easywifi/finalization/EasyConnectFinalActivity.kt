/*
 * Shows the last step of robot Wi-Fi setup. This step displays model-specific instructions, the
 * robot image and name, and a mm:ss timer capped at three minutes. While the screen is alive,
 * PollTask runs every second on a scheduled executor. The executor is started in onCreate and
 * onResume and stopped in onStop. The startPolling guard keeps only one executor live. Once
 * resumed, a timeout stops polling and shows a model-dependent error dialog. Saved state is split
 * between preferenceStore and the instance-state bundle. Coroutines started by launchCoroutine are
 * tied to parentJob, so onDestroy cancels them all together.
 */
package com.jalnomex.android.app.easywifi.finalization

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.app.easywifi.model.EasyWifiInfo
import com.jalnomex.android.app.home.HomeActivity
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.resources.robot.help.RobotApHelpTexts
import com.jalnomex.android.domain.ui.images.RobotImageResolver
import com.jalnomex.android.helpers.preferences.PreferenceStore
import com.jalnomex.android.utils.AppLogger
import com.jalnomex.android.utils.ScheduleFormatter
import com.jalnomex.android.utils.StringUtils
import com.jalnomex.android.views.NeatoToolbar

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

class EasyConnectFinalActivity : BaseActivity() {

    private val parentJob: Job = Job()

    /**
     * Runs launched blocks on the main thread; cancelling parentJob in onDestroy cancels every
     * child.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + parentJob)

    internal val beehiveRepository: BeehiveRepository by inject()

    /**
     * The same keys read the intent extras and also index preferenceStore and outState on save and
     * restore.
     */
    private val modelKey = "ROBOT_MODEL_KEY"
    private val nameKey = "ROBOT_NAME_KEY"
    private val infoKey = "EASY_WIFI_INFO"

    /**
     * Local time when the screen first started, kept across recreation; the timer and the
     * three-minute timeout measure from it.
     */
    private var startElapsed: Long = 0
    var isFirstRun = true
    /**
     * Start time shifted by the stored server-device delta; for example, with a delta of 5000 it
     * is 5000 ms below startElapsed.
     */
    var startTimestamp: Long = 0
        private set
    /**
     * Set in onResume; while false, checkTimedOut only reports the timeout, without stopping
     * polling or showing the dialog.
     */
    private var resumed: Boolean = false
    private var isWaiting: Boolean = false
    internal var easyWifiInfo: EasyWifiInfo? = null
    private var robotModel: String? = null
    private var robotName: String? = null
    /**
     * Assigned in onCreate; questionMarkClick depends on it.
     */
    lateinit var mBottomSheetBehavior: BottomSheetBehavior<*>

    var step = 0

    companion object

    internal fun goHome() {
        val intent = Intent(applicationContext, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Formats the elapsed time as mm:ss; for example, 125000 ms gives 2 minutes and 125 - 120 = 5
     * seconds, so "02:05". Once timed out, the text is cleared instead.
     */
    internal fun updateTimerText() {
        // checkTimedOut has side effects when resumed: it stops polling and shows the error
        // dialog.
        if (checkTimedOut()) {
            val timerTextView = findCachedView(ViewIds.timerText) as TextView
            timerTextView.text = ""
        } else {
            val millis = ScheduleFormatter.currentTimeMillis() - startElapsed

            val hms = java.lang.String.format(
                "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        millis
                    )
                )
            )

            val timerTextView = findCachedView(ViewIds.timerText) as TextView
            timerTextView.text = "" + hms
        }
    }

    // Waiting time limit is three minutes
    private fun checkTimedOut(): Boolean {
        var isTimedOut = false
        if (resumed) {
            // 180000 ms is the three-minute limit measured from startElapsed.
            if (ScheduleFormatter.currentTimeMillis() - startElapsed > 180000) {
                stopPolling()
                isTimedOut = true
                // Requires robotModel to be non-null, because showModelError dereferences it with
                // !!.
                showModelError(robotModel)
            }
        } else {
            if (ScheduleFormatter.currentTimeMillis() - startElapsed > 180000)
                isTimedOut = true
        }
        return isTimedOut
    }

    private fun showRobotName(serialNumber: String?) {
        // A null or empty serial leaves the layout's current text unchanged.
        if (!StringUtils.isEmpty(serialNumber)) {
            (findCachedView(ViewIds.robotNameTextView) as TextView).text = serialNumber
        }
    }

    private fun showModelError(model: String?) {
        val dialog = this.dialog
        // Skips when a dialog is already showing, so repeated timeout checks do not stack dialogs.
        if (dialog != null && dialog.isShowing) {
            return
        }

        // Picks the dialog by model group; a model in neither group raises RuntimeException.
        if (RobotApHelpTexts.usesModelErrorDialog(model!!)) {
            // runOnUiThread runs the runnable immediately on the main thread, or posts it there
            // from any other thread.
            runOnUiThread(ModelErrorRunnable(this))
        } else if (RobotApHelpTexts.usesUnsupportedModelDialog(model)) {
            runOnUiThread(UnsupportedModelRunnable(this))
        } else {
            throw RuntimeException("Unhandled model exception")
        }
    }

    /**
     * Hides all four sections first, then sets each one's visibility from the model; model must be
     * non-null.
     */
    private fun updateModelViews(model: String?) {
        (findCachedView(ViewIds.botvacConnectedFinalList) as LinearLayout).visibility = View.GONE
        (findCachedView(ViewIds.botvacD3D5ConnectedFinalList) as LinearLayout).visibility = View.GONE
        (findCachedView(ViewIds.botvacConnectedMessage) as LinearLayout).visibility = View.GONE
        (findCachedView(ViewIds.botvacD3D5ConnectedMessage) as LinearLayout).visibility = View.GONE

        (findCachedView(ViewIds.botvacConnectedFinalList) as LinearLayout).visibility = RobotApHelpTexts.connectedFinalListVisibility(model!!)
        (findCachedView(ViewIds.botvacConnectedMessage) as LinearLayout).visibility = RobotApHelpTexts.connectedMessageVisibility(model)
        (findCachedView(ViewIds.botvacD3D5ConnectedFinalList) as LinearLayout).visibility = RobotApHelpTexts.d3d5ConnectedFinalListVisibility(model)
        (findCachedView(ViewIds.botvacD3D5ConnectedMessage) as LinearLayout).visibility = RobotApHelpTexts.d3d5ConnectedMessageVisibility(model)
        showRobotImage(model)
    }

    private fun showRobotImage(model: String) {
        (findCachedView(ViewIds.robotImage) as ImageView).setImageResource(RobotImageResolver.getImageResource(model))
    }

    private var pollExecutor: ScheduledThreadPoolExecutor? = null
    /**
     * Created once and reused by every executor that startPolling creates.
     */
    private var pollTask: Runnable = PollTask(this)

    fun launchCoroutine() {
        coroutineScope.launch(block = CoroutineBlock(this))
    }

    fun startPolling() {
        var executor= pollExecutor;
        // Returns while a live executor exists, so the onCreate call followed by the onResume call
        // starts only one poller.
        if (executor!=null && (!executor.isShutdown && !executor.isTerminated && !executor.isTerminating)) {
            return;
        } else {
            AppLogger.log("EasyConnectCheckNewRobotActivity", "### START CHECK NEW ROBOT POLLING")
            // Five core threads; the first run is 1 s after scheduling, then one run every second.
            // A slow run delays the next run rather than overlapping it.
            pollExecutor = Executors.newScheduledThreadPool(5) as ScheduledThreadPoolExecutor
            pollExecutor!!.scheduleAtFixedRate(pollTask, 1, 1, TimeUnit.SECONDS)
        }
    }

    fun stopPolling() {
        AppLogger.log("EasyConnectCheckNewRobotActivity", "### STOP CHECK NEW ROBOT POLLING")
        pollExecutor?.let {
            // shutdown lets a running task finish but schedules no more runs; nulling the field
            // lets the next startPolling build a new executor.
            if (!it.isShutdown) {
                it.shutdown()
                pollExecutor = null
            }
        }

    }

    override fun onBackPressed() {
        // Back goes straight to Home and clears the task, so earlier setup screens are not
        // returned to.
        goHome()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_easy_wifi_final)

        val nestedScrollView = findCachedView(ViewIds.bottom_sheet) as NestedScrollView
        mBottomSheetBehavior = BottomSheetBehavior.from(nestedScrollView)
        mBottomSheetBehavior.setBottomSheetCallback(BottomSheetCallback(this))

        val toolbarView = findCachedView(ViewIds.toolbar) as NeatoToolbar
        toolbarView.setTitle(getString(R.string.title_activity_setup_robot))
        toolbarView.setNavigationOnClickListener(ToolbarNavigationListener(this))

        // Defaults to 0 when no delta is stored, making startTimestamp equal the local time.
        val deltaMillis: Long = PreferenceStore.getLong(NeatoApplication.getInstance(), "SERVER_DEVICE_TIME_DELTA_MILLIS", 0)

        startTimestamp = ScheduleFormatter.currentTimeMillis() - deltaMillis
        startElapsed = ScheduleFormatter.currentTimeMillis()

        val bundle: Bundle? = intent.extras
        // Without extras, the model, name and info stay null, and updateModelViews then hits its
        // !! on the model.
        bundle?.let {
            robotModel = bundle.getString(modelKey)
            robotName = bundle.getString(nameKey)
            easyWifiInfo = bundle.getParcelable(infoKey)
        }

        // On recreation, the stored values replace the extras, and the timer is redrawn right away
        // from the saved start time.
        savedInstanceState?.let {
            restoreState(it)
            updateTimerText()
        }

        updateModelViews(robotModel)
        showRobotName(robotName)

        // The poller runs before the first onResume; onResume's call then sees the live executor
        // and returns.
        startPolling()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        startPolling()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Everything except easyWifiInfo goes to preferenceStore, and easyWifiInfo goes to outState.
        // restoreState must read each value back from the same place under the same key.
        preferenceStore.putLong("ROBOT_START_TIMESTAMP", startTimestamp)
        preferenceStore.putLong("START_TIMESTAMP", startElapsed)
        preferenceStore.putString(modelKey, robotModel)
        preferenceStore.putString(nameKey, robotName)
        outState.putParcelable(infoKey, easyWifiInfo)
    }

    override fun onStop() {
        super.onStop()
        // Stops the once-per-second polling while the screen is not visible; onResume starts it
        // again.
        stopPolling()
    }

    override fun onDestroy() {
        // Cancels every coroutine in coroutineScope before the activity finishes being destroyed.
        parentJob.cancel()
        super.onDestroy()
    }

    fun questionMarkClick(view: View) {
        // A tap toggles the bottom sheet between collapsed and expanded.
        if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            // Any state other than collapsed, including expanded, dragging or settling, collapses
            // the sheet.
            mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    private fun restoreState(savedInstanceState: Bundle) {
        // Missing entries fall back to 0 for times and null for strings.
        startTimestamp = preferenceStore.getLong("ROBOT_START_TIMESTAMP", 0)
        startElapsed = preferenceStore.getLong("START_TIMESTAMP", 0)
        easyWifiInfo = savedInstanceState.getParcelable(infoKey)
        robotModel = preferenceStore.getString(modelKey, null)
        robotName = preferenceStore.getString(nameKey, null)
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Same memoized lookup as in the boot screen: found views are kept, and null results are
     * looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }
}
