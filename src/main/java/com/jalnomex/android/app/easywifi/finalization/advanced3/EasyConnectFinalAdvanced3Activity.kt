/*
 * Runs the last screen of a robot Wi-Fi setup flow. It shows three checklist steps plus a fourth
 * finishing step, and each step can show an empty checkmark, a filled checkmark, a loader or an
 * error icon; a single button either goes home or retries. onCreate reads the robot model, name
 * and EasyWifiInfo from the intent, draws step 1 or replays the saved step, and starts a
 * background poll once per second. The poll task and the coroutine blocks, which are launched on a
 * main-thread scope, all receive this activity. Drawing all three checkmarks, or a failure at step
 * 2 or later, calls onSetupFinished, which marks the link as requested, launches the finishing
 * coroutine and resets the network.
 */
package com.jalnomex.android.app.easywifi.finalization.advanced3

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalnomex.android.R
import com.jalnomex.android.annotations.ActivityMeta
import com.jalnomex.android.annotations.ActivityScreen
import com.jalnomex.android.app.easywifi.model.EasyWifiInfo
import com.jalnomex.android.app.easywifi.wifi.EasyWifiChooseWifiActivity
import com.jalnomex.android.app.home.HomeActivity
import com.jalnomex.android.domain.robot.models.RobotIdStore
import com.jalnomex.android.domain.ui.images.RobotImageResolver
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.clients.easywifi.EasyWifiNameViewModel
import com.jalnomex.android.helpers.dialog.DialogHelper
import com.jalnomex.android.helpers.wifi.ConnectivityHelper
import com.jalnomex.android.helpers.tracking.SessionTracker
import com.jalnomex.android.utils.AppLogger
import com.jalnomex.android.utils.StringUtils
import com.jalnomex.android.views.NeatoToolbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The step on screen lives in currentStep and lastStepSucceeded, which are saved on state save so
 * that restoreState can redraw it.
 */
@ActivityScreen
@ActivityMeta()
class EasyConnectFinalAdvanced3Activity : BaseActivity() {
    /**
     * Created directly rather than injected, and only handed out through getRobotStatusStore.
     */
    private val robotStatusStore = EasyWifiNameViewModel()
    /**
     * Resolved from Koin lazily, on first access.
     */
    val nucleoRepository: NucleoRepository by inject()
    internal val beehiveRepository: BeehiveRepository by inject()
    /**
     * Comes from the intent extra, or from preferenceStore after a restore; showRobotImage asserts
     * that it is non-null.
     */
    private var robotModel: String? = null
    private var robotName: String? = null
    /**
     * This field and errorCode are only read and written through their accessors; nothing in this
     * class interprets them.
     */
    private var progressStep = 0
    internal var wifiInfo: EasyWifiInfo? = null
    /**
     * Set by onSetupFinished and never cleared; once it is true, checkRobotConnection no longer
     * treats a non-robot SSID as a failure.
     */
    private var linkRequested = false
    /**
     * Set before the not-connected dialog is built, so at most one dialog is created; nothing in
     * this class clears it.
     */
    private var dialogShown = false
    private var lastStepSucceeded = true
    private var errorCode = 0
    /**
     * Null after stopPolling; startPolling checks it so a live executor is never replaced.
     */
    private var pollingExecutor: ScheduledThreadPoolExecutor? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_easy_wifi_final_advanced_3)
        val toolbar = findViewById<NeatoToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.title_activity_setup_robot)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Extras are read first, so restoreState can then overwrite the model and name from
        // preferenceStore and wifiInfo from the bundle.
        val extras = intent.extras
        if (extras != null) {
            robotModel = extras.getString(robotModelKey)
            robotName = extras.getString(robotNameKey)
            wifiInfo = extras.getParcelable(easyWifiInfoKey)
        }
        // On a fresh start step 1 is drawn as in progress; on a restore the saved step is redrawn,
        // success or failure.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        } else {
            showStepSuccess(1)
        }
        showRobotModel(robotModel)
        showRobotName(robotName)
        // A blank serial is passed when no wifiInfo arrived.
        SessionTracker.setRobotSerial(wifiInfo?.serial ?: "")
        // Polling starts here and again in onResume; the guard in startPolling keeps this from
        // creating a second executor.
        startPolling()
    }

    private fun startProgressCheck() {
        scope.launch(block = LoadRobotCoroutine(this@EasyConnectFinalAdvanced3Activity))
    }

    /**
     * Reached from showStep4Done and from showStepError for steps 2 and 3, and each call launches
     * a new FinishSetupCoroutine on the main scope.
     */
    private fun onSetupFinished() {
        linkRequested = true
        scope.launch(block = FinishSetupCoroutine(this@EasyConnectFinalAdvanced3Activity))
        ConnectivityHelper.resetNetwork(applicationContext)
    }

    /**
     * Back acts exactly like the button, so it either goes home or takes the retry path.
     */
    override fun onBackPressed() {
        onOKClick(null)
    }

    /**
     * The view argument is ignored, which lets onBackPressed pass null. In the OK state the serial
     * is stored before leaving; in the Retry state the Wi-Fi chooser opens only while Wi-Fi is on
     * and the phone is still on the robot's access point, and otherwise the dialog is shown.
     */
    fun onOKClick(view: View?) {
        if (buttonState == stateOk) {
            RobotIdStore.setSerial(wifiInfo?.serial)
            goHome()
        } else if (buttonState == stateRetry) {
            if (ConnectivityHelper.isWifiEnabled(applicationContext) && ConnectivityHelper.isRobotApSsid(
                    ConnectivityHelper.getCurrentSsid(applicationContext)
                )
            ) {
                openChooseWifi()
            } else {
                showNotConnectedDialog()
            }
        }
    }

    private fun goHome() {
        val intent = Intent(applicationContext, HomeActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops the whole setup flow, leaving Home as the only activity
        // in the task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun openChooseWifi() {
        val intent =
            Intent(applicationContext, EasyWifiChooseWifiActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses an existing chooser in the stack and removes the
        // activities above it, this one included.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // This extra key is a literal that differs from robotNameKey, so the chooser has to read
        // "ROBOT_NAME".
        intent.putExtra("ROBOT_NAME", robotName)
        startActivity(intent)
    }

    /**
     * Only showOkButton and showRetryButton change this; showStep4Success relabels the button but
     * leaves the state as it is.
     */
    private var buttonState = stateOk
    private fun showOkButton() {
        buttonState = stateOk
        val okButton = findViewById<Button>(R.id.okBtn)
        okButton.text = applicationContext.getString(R.string.ok)
        okButton.isEnabled = true
    }

    private fun showRetryButton() {
        buttonState = stateRetry
        val okButton = findViewById<Button>(R.id.okBtn)
        okButton.text = applicationContext.getString(R.string.tryagain)
        okButton.isEnabled = true
    }

    /**
     * Maps a setup step to the number of completed checkmarks and the step whose loader spins. For
     * example, step 4 calls showStepImages(2), which fills checkmarks 1 and 2, and then
     * resetStep(3) swaps step 3's icon for its loader. Step 5 fills all three, which triggers
     * showStep4Done, and resetStep(0) matches no branch. Any other value, 0 included, draws like
     * step 1.
     */
    internal fun showStepSuccess(step: Int) {
        if (step == 5) {
            findViewById<TextView>(R.id.titleView).text = getString(R.string.robot_linked_successfully)
        }
        currentStep = step
        lastStepSucceeded = true
        when (step) {
            1 -> {
                showStepImages(0)
                resetStep(1)
            }
            2, 3 -> {
                showStepImages(1)
                resetStep(2)
            }
            4 -> {
                showStepImages(2)
                resetStep(3)
            }
            5 -> {
                showStepImages(3)
                resetStep(0)
            }
            else -> {
                showStepImages(0)
                resetStep(1)
            }
        }
    }

    /**
     * The error text is set first, then the icons. For example, step 3 fills checkmark 1 and puts
     * an error icon on step 2; because that error is not on step 1, it runs onSetupFinished. Only
     * a failure at step 1 leaves the Retry button.
     */
    internal fun showFailure(step: Int) {
        currentStep = step
        lastStepSucceeded = false
        showErrorMessage(step)
        when (step) {
            1 -> {
                showStepImages(0)
                showStepError(1)
            }
            2, 3 -> {
                showStepImages(1)
                showStepError(2)
            }
            4, 5 -> {
                showStepImages(2)
                showStepError(3)
            }
            else -> {
                showStepError(1)
                showStepError(2)
                showStepError(3)
            }
        }
    }

    /**
     * Must run after showStepImages, which has just made every image visible. This hides the
     * current step's image and shows only its loader. A value of 0 or any other unmatched value
     * does nothing.
     */
    private fun resetStep(step: Int) {
        when (step) {
            1 -> {
                findViewById<View>(R.id.step1image).visibility = View.GONE
                showView(findViewById(R.id.step1loader))
                hideView(findViewById(R.id.step2loader))
                hideView(findViewById(R.id.step3loader))
            }
            2 -> {
                findViewById<View>(R.id.step2image).visibility = View.GONE
                showView(findViewById(R.id.step2loader))
                hideView(findViewById(R.id.step1loader))
                hideView(findViewById(R.id.step3loader))
            }
            3 -> {
                findViewById<View>(R.id.step3image).visibility = View.GONE
                showView(findViewById(R.id.step3loader))
                hideView(findViewById(R.id.step1loader))
                hideView(findViewById(R.id.step2loader))
            }
        }
    }

    /**
     * The argument is a count of completed steps from 0 to 3. All icons are first reset to empty
     * and visible, so 0 leaves three empty checkmarks. The value 3 is reached only from
     * showStepSuccess(5) and starts the finishing stage through showStep4Done.
     */
    private fun showStepImages(step: Int) {
        // Reset all steps to unchecked
        findViewById<ImageView>(R.id.step1image).setImageResource(R.drawable.icn_checkmark_empty)
        findViewById<ImageView>(R.id.step2image).setImageResource(R.drawable.icn_checkmark_empty)
        findViewById<ImageView>(R.id.step3image).setImageResource(R.drawable.icn_checkmark_empty)
        showView(findViewById(R.id.step1image))
        showView(findViewById(R.id.step2image))
        showView(findViewById(R.id.step3image))
        when (step) {
            1 -> {
                findViewById<ImageView>(R.id.step1image).setImageResource(R.drawable.icn_checkmark_fill)
                showView(findViewById(R.id.step1image))
                hideView(findViewById(R.id.step1loader))
            }
            2 -> {
                findViewById<ImageView>(R.id.step1image).setImageResource(R.drawable.icn_checkmark_fill)
                findViewById<ImageView>(R.id.step2image).setImageResource(R.drawable.icn_checkmark_fill)
                showView(findViewById(R.id.step1image))
                showView(findViewById(R.id.step2image))
                hideView(findViewById(R.id.step1loader))
                hideView(findViewById(R.id.step2loader))
            }
            3 -> {
                findViewById<ImageView>(R.id.step1image).setImageResource(R.drawable.icn_checkmark_fill)
                findViewById<ImageView>(R.id.step2image).setImageResource(R.drawable.icn_checkmark_fill)
                findViewById<ImageView>(R.id.step3image).setImageResource(R.drawable.icn_checkmark_fill)
                showView(findViewById(R.id.step1image))
                showView(findViewById(R.id.step2image))
                showView(findViewById(R.id.step3image))
                hideView(findViewById(R.id.step1loader))
                hideView(findViewById(R.id.step2loader))
                hideView(findViewById(R.id.step3loader))
                showStep4Done()
            }
        }
    }

    /**
     * Hides every loader, marks one step with the error icon and leaves the button in the OK state
     * unless the step is 1.
     */
    private fun showStepError(step: Int) {
        showOkButton()
        hideView(findViewById(R.id.step1loader))
        hideView(findViewById(R.id.step2loader))
        hideView(findViewById(R.id.step3loader))
        when (step) {
            1 -> {
                findViewById<ImageView>(R.id.step1image).setImageResource(R.drawable.icn_error)
                showView(findViewById(R.id.step1image))
            }
            2 -> {
                findViewById<ImageView>(R.id.step2image).setImageResource(R.drawable.icn_error)
                showView(findViewById(R.id.step2image))
            }
            3 -> {
                findViewById<ImageView>(R.id.step3image).setImageResource(R.drawable.icn_error)
                showView(findViewById(R.id.step3image))
            }
        }
        if (step == 1) {
            showRetryButton()
        } else {
            onSetupFinished()
        }
    }

    /**
     * Shows the step-4 loader and flags connectionDone before the finishing coroutine is launched.
     */
    private fun showStep4Done() {
        showStep4Loading()
        connectionDone = true
        onSetupFinished()
    }

    private fun showStep4Loading() {
        findViewById<View>(R.id.step4image).visibility = View.GONE
        findViewById<View>(R.id.step4loader).visibility = View.VISIBLE
    }

    /**
     * Not called in this class. It enables the button with the OK label and swaps the step-4
     * loader for a filled checkmark.
     */
    internal fun showStep4Success() {
        val okButton = findViewById<Button>(R.id.okBtn)
        okButton.text = applicationContext.getString(R.string.ok)
        okButton.isEnabled = true
        findViewById<View>(R.id.step4image).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.step4image).setImageResource(R.drawable.icn_checkmark_fill)
        findViewById<View>(R.id.step4loader).visibility = View.GONE
    }

    /**
     * The last step drawn by showStepSuccess or showFailure; it is saved and restored together
     * with lastStepSucceeded.
     */
    private var currentStep = 0
    /**
     * Picks the error title and subtitle for the failing step; 0 and any value outside 1 to 5 get
     * the generic server error.
     */
    private fun showErrorMessage(step: Int) {
        when (step) {
            5 -> showTitleAndSubtitle(
                applicationContext.getString(R.string.unable_to_bring_up_robot_online),
                applicationContext.getString(R.string.robot_cannot_finish_connection_to_servers)
            )
            4 -> showTitleAndSubtitle(
                applicationContext.getString(R.string.unable_to_connect),
                applicationContext.getString(R.string.robot_not_registered_on_servers)
            )
            3 -> showTitleAndSubtitle(
                applicationContext.getString(R.string.unable_to_connect),
                applicationContext.getString(R.string.cannot_connect_robot_to_internet)
            )
            2 -> showTitleAndSubtitle(
                applicationContext.getString(R.string.unable_to_connect),
                applicationContext.getString(R.string.ip_address_error_message)
            )
            1 -> showTitleAndSubtitle(
                applicationContext.getString(R.string.unable_to_connect),
                applicationContext.getString(R.string.incorrect_wifi_name_or_pwd)
            )
            else -> showTitleAndSubtitle(
                applicationContext.getString(R.string.unable_to_connect),
                applicationContext
                    .getString(R.string.generic_server_error_message)
            )
        }
    }

    private fun showTitleAndSubtitle(title: String, subtitle: String) {
        val titleView = findViewById<TextView>(R.id.titleView)
        titleView.text = title
        val subtitleView = findViewById<TextView>(R.id.subtitle)
        subtitleView.text = subtitle
        subtitleView.visibility = View.VISIBLE
    }

    private fun showRobotModel(robotModel: String?) {
        showRobotImage(robotModel)
    }

    /**
     * Skipped when StringUtils reports the name empty, or when the layout has no robotName view.
     */
    private fun showRobotName(robotName: String?) {
        if (!StringUtils.isEmpty(robotName)) {
            if (findViewById<View>(R.id.robotName) != null) {
                val nameView = findViewById<TextView>(R.id.robotName)
                nameView.text = robotName
            }
        }
    }

    private fun showRobotImage(robotModel: String?) {
        val robotImageView = findViewById<ImageView>(R.id.robotImage)
        robotImageView.setImageResource(RobotImageResolver.getImageResource(robotModel!!))
    }

    /**
     * This and hideView write visibility only when it would actually change.
     */
    private fun showView(view: View) {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
    }

    private fun hideView(view: View) {
        if (view.visibility != View.GONE) {
            view.visibility = View.GONE
        }
    }

    /**
     * wifiInfo comes from the bundle, while the other values come from preferenceStore as
     * onSaveInstanceState wrote them. With nothing stored, the defaults of 0 and false send this
     * to showFailure(0).
     */
    private fun restoreState(savedInstanceState: Bundle) {
        wifiInfo = savedInstanceState.getParcelable(easyWifiInfoKey)
        robotModel = preferenceStore.getString(robotModelKey, null)
        robotName = preferenceStore.getString(robotNameKey, null)
        currentStep = preferenceStore.getInt(lastStepNumberKey, 0)
        lastStepSucceeded = preferenceStore.getBoolean(lastStepSuccessKey, false)
        if (lastStepSucceeded) {
            showStepSuccess(currentStep)
        } else {
            showFailure(currentStep)
        }
    }

    /**
     * Splits the state between preferenceStore and the bundle; the keys must match those read in
     * restoreState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        preferenceStore.putString(robotModelKey, robotModel)
        preferenceStore.putString(robotNameKey, robotName)
        preferenceStore.putInt(lastStepNumberKey, currentStep)
        preferenceStore.putBoolean(lastStepSuccessKey, lastStepSucceeded)
        outState.putParcelable(easyWifiInfoKey, wifiInfo)
    }

    fun getProgressStep(): Int {
        return progressStep
    }

    fun setProgressStep(progressStep: Int) {
        this.progressStep = progressStep
    }

    fun getErrorCode(): Int {
        return errorCode
    }

    fun setErrorCode(errorCode: Int) {
        this.errorCode = errorCode
    }

    /**
     * Readable from outside, set only by showStep4Done and never cleared.
     */
    var connectionDone = false
        private set

    fun getRobotStatusStore(): EasyWifiNameViewModel {
        return robotStatusStore
    }

    /**
     * Not called in this class. On the robot's access point it launches PollConnectionCoroutine.
     * Off it, it does nothing once the link was requested; before that, it launches
     * ConnectionFailureCoroutine and stops polling.
     */
    fun checkRobotConnection() {
        val currentSsid: String? = ConnectivityHelper.getCurrentSsid(this)
        if (ConnectivityHelper.isRobotApSsid(currentSsid)) {
            scope.launch(block = PollConnectionCoroutine(this@EasyConnectFinalAdvanced3Activity))
        } else {
            if (linkRequested) {
                return
            }
            scope.launch(block = ConnectionFailureCoroutine(this@EasyConnectFinalAdvanced3Activity))
            stopPolling()
        }
    }

    /**
     * Returns early when a dialog was already created or the activity is finishing. Because the
     * dialog cannot be cancelled, only its OK button, handled by RetryDialogListener, closes it. A
     * failure while building or showing it is logged, not rethrown.
     */
    protected fun showNotConnectedDialog() {
        if (dialogShown) {
            return
        }
        if (isFinishing) {
            return
        }
        try {
            dialogShown = true
            val builder: AlertDialog.Builder = DialogHelper.createBuilder(this)
            builder.setTitle(R.string.cannot_connect_to_robot)
            builder.setCancelable(false)
            builder.setMessage(R.string.you_are_not_connected_to_robot_wifi)
            builder.setPositiveButton(
                R.string.ok,
                RetryDialogListener(this@EasyConnectFinalAdvanced3Activity)
            )
            val alertDialog = builder.create()
            alertDialog.show()
            DialogHelper.styleDialog(applicationContext, alertDialog)
        } catch (e: Exception) {
            AppLogger.error("EasyWifiAdvanced3Final", "Exception", e)
        }
    }

    /**
     * Returns while the current executor is still running. Otherwise it builds a five-thread
     * scheduled pool that runs pollingTask every second after a one-second delay, on pool threads
     * rather than the main thread.
     */
    fun startPolling() {
        if (pollingExecutor != null &&
            (!pollingExecutor!!.isShutdown && !pollingExecutor!!.isTerminated && !pollingExecutor!!.isTerminating)
        ) {
            return
        }
        AppLogger.debug("EasyWifiAdvanced3Final", "### START CHECK ROBOT PROGRESS POLLING")
        pollingExecutor = Executors.newScheduledThreadPool(5) as ScheduledThreadPoolExecutor
        pollingExecutor!!.scheduleAtFixedRate(
            pollingTask,
            1,
            1,
            TimeUnit.SECONDS
        )
    }

    /**
     * By default, shutdown on a ScheduledThreadPoolExecutor stops future periodic runs without
     * waiting for a run already in progress. Clearing the field lets the next startPolling build a
     * fresh executor.
     */
    fun stopPolling() {
        AppLogger.debug("EasyWifiAdvanced3Final", "### STOP CHECK ROBOT PROGRESS POLLING")
        if (pollingExecutor != null && !pollingExecutor!!.isShutdown) {
            pollingExecutor!!.shutdown()
            pollingExecutor = null
        }
    }

    /**
     * Built during construction with this activity, and the same Runnable is reused by every
     * executor that startPolling creates.
     */
    private var pollingTask: Runnable = ProgressPollTask(this@EasyConnectFinalAdvanced3Activity)
    private val job = Job()
    /**
     * Coroutines launched here run on the main thread, and cancelling job in onDestroy cancels all
     * of them.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onResume() {
        super.onResume()
        startPolling()
    }

    /**
     * Polling pauses whenever the activity stops and resumes in onResume.
     */
    override fun onStop() {
        super.onStop()
        stopPolling()
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    /**
     * The keys are shared by the intent extras, the saved bundle and preferenceStore; stateOk and
     * stateRetry are the two values of buttonState.
     */
    companion object {
private val robotModelKey = "ROBOT_MODEL_KEY"
private val robotNameKey = "ROBOT_NAME_KEY"
private val easyWifiInfoKey = "EASY_WIFI_INFO"
private val lastStepNumberKey = "LAST_STEP_NUMBER"
private val lastStepSuccessKey = "LAST_STEP_SUCCESS"
private val stateOk = 0
private val stateRetry = 1
    }
}
