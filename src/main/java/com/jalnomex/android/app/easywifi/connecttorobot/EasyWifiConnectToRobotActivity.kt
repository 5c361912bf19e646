/*
 * Moves the phone onto the robot's own Wi-Fi access point and then hands off to the screen for
 * choosing the Wi-Fi network, passing along the robot model, robot list, saved home SSID and robot
 * SSID. On creation it records or clears the home Wi-Fi, reads its inputs, registers connectivity
 * and scan-result receivers, and starts data loading and the intro video. The submit button leads
 * from an optional location-settings check to the coarse-location permission to a Wi-Fi scan,
 * whose results reach the scan receiver. Connection tasks are then paired with a periodic checker
 * that runs on its own executor. The companion object exposes private state so the helper
 * receivers, tasks and listeners can read and change it through an activity reference.
 */
package com.jalnomex.android.app.easywifi.connecttorobot

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.annotations.ActivityScreen
import com.jalnomex.android.annotations.ActivityMeta
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.helpers.dialog.DialogHelper
import com.jalnomex.android.helpers.wifi.ConnectivityHelper
import com.jalnomex.android.helpers.preferences.PreferenceStore
import com.jalnomex.android.app.easywifi.wifi.EasyWifiChooseWifiActivity
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.resources.robot.help.RobotApHelpTexts
import com.jalnomex.android.utils.AppLogger
import com.jalnomex.android.utils.DisplayUtils
import com.jalnomex.android.utils.StringUtils
import com.jalnomex.android.views.NeatoToolbar

import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Implements the Google API client callbacks only so it can be passed to the client builder in
 * onCreate; the callback bodies are empty.
 */
@ActivityScreen
@ActivityMeta
class EasyWifiConnectToRobotActivity : BaseActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling others launched in scope,
     * which runs on the main thread.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * The RepositoryLoader instance is the lazy initializer, so it runs on the first read and
     * every later read returns the same repository.
     */
    val repository: BeehiveRepository by lazy(RepositoryLoader(this, null, null))
    /**
     * Passed nowhere in this class but onActivityResult, which reacts to it; the value is exposed
     * through getLocationRequestCode in the companion object.
     */
    private val locationRequestCode: Int = 1000
    /**
     * Used as the request code when the app details settings page is opened; onActivityResult has
     * no branch for it.
     */
    private val settingsRequestCode: Int = 2000
    /**
     * One key serves as the intent extra name read in onCreate and sent by openChooseWifi, and as
     * the preferenceStore key used by onSaveInstanceState and restoreState.
     */
    private val robotModelKey = "ROBOT_MODEL_KEY"
    /**
     * Filled from the "ROBOTS" extra or saved state, and forwarded unchanged to the next screen.
     */
    internal var robots: ArrayList<Robot> = ArrayList()
    private var googleApiClient: GoogleApiClient? = null
    private var wifiManager: WifiManager? = null
    /**
     * Written only through setScanResults; connectToRobotApBySsid dereferences it with !!, so it
     * must be set before a connect attempt.
     */
    private var scanResults: ArrayList<ScanResult>? = null
    private var robotScanResults: ArrayList<ScanResult>? = null
    private var scanResultsReceiver: BroadcastReceiver? = null
    /**
     * Recorded on every connect attempt that gets past the null check, before any match is found.
     */
    private var robotApSsid: String? = null
    /**
     * Reset to false at the start of each scan; only setRobotApConnected sets it otherwise.
     */
    private var robotApConnected: Boolean = false
    private var robotModel: String? = null
    /**
     * While true, launchSetup does not start the data loader.
     */
    private var passwordDialogShown: Boolean = false
    /**
     * One-way latch: only checkCurrentWifi sets it, to true, and nothing in this class resets it,
     * so the hand-off to the next screen happens at most once per activity instance.
     */
    private var connectedToRobotAp = false
    private val connectivityReceiver: BroadcastReceiver = ConnectivityReceiver(this)

    /**
     * Refreshed on every startCheckingRobotAp call and read through getLastCheckTime.
     */
    private var lastCheckTime: Long = 0
    /**
     * Null whenever no checking is in progress; stopCheckingRobotAp clears it after shutdown.
     */
    private var checkExecutor: ScheduledThreadPoolExecutor? = null

    /**
     * The same runnable instance is scheduled on each new executor.
     */
    private var robotApChecker: Runnable = RobotApCheckTask(this)

    @SuppressLint("MissingPermission")
    private fun requestLocationSettings() {
        // Does nothing while the client is null; inside run, this is the client, which
        // checkLocationSettings needs, while the callback gets the activity.
        googleApiClient?.run {
            val locationRequest = LocationRequest.create()
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            // Intervals of 30000 ms and 5000 ms only describe the request being checked against
            // the device settings; no location updates are requested here.
            locationRequest.setInterval(30000)
            locationRequest.setFastestInterval(5000)

            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(locationRequest)
            // setAlwaysShow(true) asks the settings dialog to be shown even when location is
            // merely off, without offering a "never" choice.
            builder.setAlwaysShow(true)
            LocationServices.SettingsApi.checkLocationSettings(this, builder.build())
                    .setResultCallback(LocationSettingsCallback(this@EasyWifiConnectToRobotActivity))
        }
    }

    private fun isPlayServicesAvailable(): Boolean {
        val resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        // Returns true when Play Services report SUCCESS or when the chinaBuild flag is set,
        // whatever Play Services report.
        return (resultCode == ConnectionResult.SUCCESS || (NeatoApplication.Companion as NeatoApplication.Companion).chinaBuild)
    }

    /**
     * Called from onResume and through checkCurrentWifiFor; each call decides only from the
     * current connection, and any case that does not pass all checks just logs and waits for the
     * next call.
     */
    private fun checkCurrentWifi() {
        AppLogger.log("EasyWifiIntroActivity", "checking if the currently connected wifi network is the robot AP...")
        // Returns before any lookup once the hand-off has happened, so later connectivity events
        // cannot open the next screen a second time.
        if (connectedToRobotAp) return
        val currentSSID: String? = ConnectivityHelper.getCurrentSsid(applicationContext)
        val deviceIP = ConnectivityHelper.getIpAddress(applicationContext)
        AppLogger.log("EasyWifiIntroActivity","current SSID = $currentSSID device IP ADDRESS = $deviceIP")
        // Both a known SSID and a non-empty IP are required, so a network still being joined
        // without an address is not treated as connected.
        if (currentSSID != null && !StringUtils.isEmpty(deviceIP)) {
            if (ConnectivityHelper.isRobotApSsid(currentSSID)) {
                if (ConnectivityHelper.isConnected()) {
                    AppLogger.log("EasyWifiIntroActivity","$currentSSID access point connected! I go to the next page...")
                    showApConnectedButton(resources.getColor(R.color.color_accent_secondary))
                    hideProgress()
                    // Set before openChooseWifi so a check arriving while the next screen starts
                    // returns early at the latch above.
                    connectedToRobotAp = true
                    openChooseWifi(currentSSID)
                } else {
                    AppLogger.log("EasyWifiIntroActivity","neato-xxxx access point not yet connected! Maybe it is connecting or the user entered the wrong AP password.")
                }
            }
            else {
                AppLogger.log("EasyWifiIntroActivity","The current wifi SSID is not the neato-xxxx one... wait another receiver event....")
            }
        }
    }

    private fun openAppSettings() {
        // Opens this app's details page so the user can change its permissions.
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName))
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Started for result with settingsRequestCode, but the page runs in a new task because of
        // FLAG_ACTIVITY_NEW_TASK.
        startActivityForResult(intent, settingsRequestCode)
    }

    private fun openWifiSettings() {
        // The manual path: the user joins the robot network in system settings, and onResume
        // checks the network on return.
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        startActivity(intent)
    }

    private fun closeScreen() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_easy_wifi_connect_to_robot)

        // Stored robot-AP network id and password are cleared on every creation, so a new setup
        // begins without them.
        PreferenceStore.remove(applicationContext, "ROBOT_AP_NETWORK_ID")
        PreferenceStore.remove(applicationContext, "ROBOT_AP_NETWORK_PASSWORD")
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered here and unregistered in onDestroy, so it lives for the whole activity
        // lifetime, not just while visible.
        registerReceiver(connectivityReceiver, filter)

        val playImageView = findViewById<ImageView>(ViewIds.videoPlay)
        playImageView.visibility = View.GONE

        val toolbar = findViewById<NeatoToolbar>(ViewIds.toolbar)
        toolbar.setNavigationIcon(R.drawable.close_overlay)
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button)
        toolbar.overflowIcon = applicationContext.resources.getDrawable(R.drawable.overflow_overlay)
        toolbar.setBackgroundColor(applicationContext.resources.getColor(R.color.transparent))

        toolbar.setNavigationOnClickListener(NavigationClickListener(this))
        toolbar.setOnMenuItemClickListener(MenuItemClickListener(this))

        // Runs before any switch to the robot network, while the phone may still be on the home
        // Wi-Fi.
        saveOrClearHomeWifi()

        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            robotModel = bundle.getString(robotModelKey)
            // If extras exist they must hold "ROBOTS", because !! throws on a missing list.
            robots = bundle.getParcelableArrayList("ROBOTS")!!
        }

        // Saved state is read after the extras, so on recreation its values replace those from the
        // intent.
        if (savedInstanceState != null) restoreState(savedInstanceState)

        // robotModel must have come from the extras or from restoreState by now, or !! throws.
        showHelpMessages(robotModel!!)

        scanResultsReceiver = ScanResultsReceiver(this)
        registerReceiver(scanResultsReceiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))

        // The activity is both connection and failure listener; connect() returns at once, and
        // requestLocationSettings does not wait for onConnected.
        googleApiClient = GoogleApiClient.Builder(this).apply {
            addApi(LocationServices.API)
            addConnectionCallbacks(this@EasyWifiConnectToRobotActivity)
            addOnConnectionFailedListener(this@EasyWifiConnectToRobotActivity)
        }.build()
        googleApiClient!!.connect()

        // launchSetup runs before the video starts, so data loading begins as soon as the screen
        // is built.
        launchSetup()

        playIntroVideo()
    }
    override fun onBackPressed() {
        // Back finishes the screen directly.
        closeScreen()
    }

    /**
     * When on a connected Wi-Fi, saves the SSID unless it is a robot AP, and saves the network id
     * in either case; otherwise removes both keys, so an old home network is not reused.
     */
    private fun saveOrClearHomeWifi() {
        val wifiSsid : String?
        val wifiNetworkId: Int
        if (ConnectivityHelper.isWifiConnection() && ConnectivityHelper.isConnected()) {
            wifiSsid = ConnectivityHelper.getCurrentSsid(applicationContext)
            if (wifiSsid != null && !ConnectivityHelper.isRobotApSsid(wifiSsid)) {
                PreferenceStore.putString(applicationContext, "HOME_WIFI_SSID", wifiSsid)
            }
            wifiNetworkId =  ConnectivityHelper.getNetworkId(applicationContext)
            PreferenceStore.putInt(applicationContext, "HOME_WIFI_NETWORK_ID", wifiNetworkId)
            AppLogger.log("EasyWifiIntroActivity", "HOME WIFI SAVED ID: $wifiNetworkId")
        }
        else {
            PreferenceStore.remove(applicationContext, "HOME_WIFI_SSID")
            PreferenceStore.remove(applicationContext, "HOME_WIFI_NETWORK_ID")
        }
    }

    private fun playIntroVideo() {
        val videoProgressBar = findViewById<RelativeLayout>(ViewIds.videoProgressBar)
        videoProgressBar.visibility = View.VISIBLE
        val videoView = findViewById<VideoView>(R.id.videoView)
        videoView.visibility = View.VISIBLE

        val mediaController = MediaController(this)
        mediaController.setAnchorView(videoView)
        videoView.setMediaController(null)
        // set the same dimensions as the preview image
        val width = DisplayUtils.getScreenWidth(applicationContext)
        // Keeps a 16:9 ratio: a width of 1080 gives 1080 / 1.777… = 607.5, truncated to a height
        // of 607.
        val height = (width.toDouble() / (16.0 / 9.0)).toInt()

        val layoutParams : RelativeLayout.LayoutParams = videoView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = width
        layoutParams.height = height
        videoView.layoutParams = layoutParams
        // The progress bar gets the same layout params object, so it covers exactly the video
        // area.
        videoProgressBar.layoutParams = layoutParams

        videoView.setOnPreparedListener(VideoPreparedListener(this, videoView))

        val videoContainer = findViewById<RelativeLayout>(ViewIds.videoContainer)

        videoContainer.setOnClickListener(VideoClickListener(this, videoView))

        videoView.setOnCompletionListener(VideoCompletionListener(videoView))
        // The URI is set after all listeners are attached, so preparation and completion always
        // reach them.
        videoView.setVideoURI(Uri.parse(RobotApHelpTexts.getVideoUrl(robotModel!!)))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the location-settings result is handled; OK goes on to the permission, CANCELED
        // shows the hint, and other result codes do nothing.
        if (requestCode == locationRequestCode) {
            when(resultCode) {
                RESULT_OK -> {
                    requestLocationPermission()
                }
                RESULT_CANCELED -> {
                    showGeolocationHint()
                }
            }
        }
    }

    /**
     * Shows the connecting label, then either requests the coarse-location permission under
     * request code 100 or scans at once when it is already granted or the platform is below M.
     */
    fun requestLocationPermission() {
        findViewById<Button>(R.id.register_submit_btn).text = getString(R.string.connecting)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the coarse location permission is checked and requested.
            val accessCoarseLocation = checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
            val listPermissionsNeeded = ArrayList<String>()

            if (accessCoarseLocation != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add("android.permission.ACCESS_COARSE_LOCATION")
            }

            if (listPermissionsNeeded.isNotEmpty()) {
                requestPermissions(listPermissionsNeeded.toTypedArray(), 100)
            }
            else {
                startWifiScan()
            }
        }
        else {
            // Below M, permissions are granted at install time, so the scan starts directly.
            startWifiScan()
        }
    }

    fun startWifiScans(view: View) {
        // The location-settings dialog is used only on M and above, outside chinaBuild, and with
        // Play Services present; any other case goes straight to the permission step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(NeatoApplication.Companion as NeatoApplication.Companion).chinaBuild && isPlayServicesAvailable()) {
            requestLocationSettings()
        }
        else {
            requestLocationPermission()
        }
    }

    /**
     * Code 100 matches requestLocationPermission; only one permission is requested, so the loop
     * runs at most once, and empty arrays from an interrupted request start nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            100 -> {
                for (i in permissions.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        startWifiScan()
                        AppLogger.log("Permissions", "Permission Granted: " + permissions[i])
                    }
                    else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showPermissionRationale()
                        findViewById<Button>(R.id.register_submit_btn).text = getString(R.string.changeWifi)
                        AppLogger.log("Permissions", "Permission Denied: " + permissions[i])
                    }
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops periodic polling whenever the screen is no longer visible; only a new connect
        // attempt restarts it.
        stopCheckingRobotAp()
    }

    override fun onResume() {
        super.onResume()
        // Wi-Fi is turned on again on every resume, before checking whether the current network is
        // the robot AP.
        ConnectivityHelper.enableWifi(applicationContext)
        checkCurrentWifi()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The model goes to preferenceStore while the robot list goes to outState. restoreState reads
        // each from the matching place.
        preferenceStore.putString(robotModelKey, robotModel)
        outState.putParcelableArrayList("ROBOTS" , robots)
    }

    /**
     * Only the button text changes; progressColor is not used.
     */
    private fun showApConnectedButton(progressColor : Int) {
        val nextButtonView = findViewById<Button>(R.id.register_submit_btn)
        nextButtonView.text = getString(R.string.robot_ap_connected)
    }

    /**
     * Every text, link and toolbar help entry is chosen by robot model, so a different model
     * changes the whole help content.
     */
    private fun showHelpMessages(robotModel: String) {
        val helpMessagesTextView = findViewById<TextView>(ViewIds.helpMessage)
        helpMessagesTextView.text = RobotApHelpTexts.getHelpMessage(robotModel)

        val helpMessageLastLineTextView = findViewById<TextView>(ViewIds.helpMessageLastLine)
        helpMessageLastLineTextView.text = RobotApHelpTexts.getHelpMessageLastLine(robotModel)

        RobotApHelpTexts.setupHelpLink(robotModel, helpMessageLastLineTextView)

        //show help in overflow menu toolbar
        val toolbar = findViewById<NeatoToolbar>(ViewIds.toolbar)
        RobotApHelpTexts.setupToolbarHelp(robotModel, toolbar)
    }

    fun openChooseWifi(robotApSsid: String) {
        val intent = Intent(applicationContext, EasyWifiChooseWifiActivity::class.java)
        // FLAG_ACTIVITY_SINGLE_TOP reuses the target if it is already on top of the stack instead
        // of stacking another copy.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra(robotModelKey, robotModel)
        // The SSID saved by saveOrClearHomeWifi; when none was saved, the given default is passed.
        val currentHomeWiFiSSID = PreferenceStore.getString(applicationContext, "HOME_WIFI_SSID", "")
        intent.putExtra("CURRENT_HOME_WIFI_SSID", currentHomeWiFiSSID)
        intent.putExtra("ROBOT_SSID", robotApSsid)
        intent.putParcelableArrayListExtra("ROBOTS", robots)
        startActivity(intent)
    }

    private fun restoreState(bundle: Bundle) {
        // Reads the model from preferenceStore, and the robot list from the bundle, where
        // onSaveInstanceState put them; !! throws if the list is absent.
        robotModel = preferenceStore.getString(robotModelKey, null)
        robots = bundle.getParcelableArrayList("ROBOTS")!!
        AppLogger.log("EasyWifiIntroActivity", "Restore robots: ${robots.size}")
    }

    @SuppressLint("MissingPermission")
    private fun startWifiScan() {
        showProgress()
        // Each scan starts from the not-connected state.
        robotApConnected = false
        if (ConnectivityHelper.isWifiEnabled(applicationContext)) {
            wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Results arrive asynchronously as a SCAN_RESULTS_AVAILABLE_ACTION broadcast to
            // scanResultsReceiver.
            wifiManager!!.startScan()
        } else {
            hideProgress()
            showNoNetworkFound()
            // Wi-Fi is switched on after the failure message, and this method does not retry the
            // scan itself.
            ConnectivityHelper.enableWifi(applicationContext)
        }
    }

    /**
     * Connects to the first scan result whose SSID matches: quotes are stripped and case is
     * ignored, so a result "\"Robot-1\"" matches "robot-1"; with no match nothing happens.
     */
    private fun connectToRobotApBySsid(SSID: String?, pw: String?) {
        if (SSID == null) return
        robotApSsid = SSID
        for (sr in scanResults!!) {
            if (sr.SSID?.replace("\"","")?.equals(SSID.replace("\"",""), ignoreCase = true) == true) {
                if (ConnectivityHelper.getSecurityType(sr) == ConnectivityHelper.getPasswordSecurityType()) {
                    // A secured network with no password yet shows the dialog instead of
                    // connecting; the checker is not started in that case.
                    if (pw == null) showPasswordDialog()
                    else {
                        ConnectWithPasswordTask(this, sr, pw).start()
                        // The checker starts right after the connection task, on both branches
                        // where a connection is attempted.
                        startCheckingRobotAp()
                    }
                }
                else {
                    ConnectWithoutPasswordTask(this, sr).start()
                    startCheckingRobotAp()
                }
                break
            }
        }
    }

    private fun showPasswordDialog() {
        // Skipped while the activity is finishing, so no window is added to a closing screen.
        if (!isFinishing) {
            val inflater = layoutInflater
            @SuppressLint("InflateParams") val dialogView = inflater.inflate(R.layout.dialog_get_network_password, null)
            val dialogBuilder = DialogHelper.createBuilder(this)
            dialogBuilder.setTitle(getString(R.string.password))
            val editText = dialogView.findViewById<EditText>(R.id.password)
            editText.hint = getString(R.string.password)
            // The class and variation flags are combined so the typed password is masked.
            editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            dialogBuilder.setView(dialogView)
            dialogBuilder.setPositiveButton(getString(R.string.ok), PasswordOkListener(this, editText))
            dialogBuilder.setNegativeButton(R.string.cancel, PasswordCancelListener(this))
            dialog = dialogBuilder.create()
            // Not cancelable, so only the OK and Cancel listeners can close it.
            dialog!!.setCancelable(false)
            dialog!!.show()
            DialogHelper.styleDialog(applicationContext, dialog!!)
        }
    }

    private fun launchSetup() {
        if (!passwordDialogShown) {
            // RobotDataLoader is the coroutine body, run on the main thread in scope.
            scope.launch(block = RobotDataLoader(this))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes both registerReceiver calls from onCreate; the scan receiver is null-checked, the
        // connectivity receiver is not.
        if (scanResultsReceiver != null) unregisterReceiver(scanResultsReceiver)
        unregisterReceiver(connectivityReceiver)
    }

    private fun showGeolocationHint() {
        showMessage("If you don't enable geolocation the app cannot connect automatically to the robot. Connect manually to neato-....")
    }

    private fun showPermissionRationale() {
        showDialog(R.string.permission_needed, R.string.permission_needed_easy_wifi_rationale, true,
                PermissionRationaleListener(this), null,
                PermissionDeniedListener(this), R.string.connect_manually_to_the_robot, -1,
                R.string.change_app_permission)
    }

    private fun showNoNetworkFound() {
        Toast.makeText(applicationContext, getString(R.string.no_neato_network_found), Toast.LENGTH_SHORT).show()
        findViewById<Button>(R.id.register_submit_btn).text = getString(R.string.changeWifi)
    }

    private fun showNetworkPicker() {
        // Shows nothing when there are no results or the list is empty.
        if (scanResults != null && scanResults!!.size > 0) {
            val alertDialog =  AlertDialog.Builder(this, R.style.DialogTheme).also { dialogBuilder ->
                val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item)
                var SSIDs = ArrayList<String>()
                for (sr in scanResults!!) {
                    // Null and blank SSIDs are skipped, and names are compared with quotes
                    // stripped, so results "A", "\"A\"" and " " give a single entry "A".
                    val rawSsid = sr.SSID ?: continue
                    if (!"".equals(rawSsid.trim(), ignoreCase = true)) {
                        val ssid = rawSsid.replace("\"", "")
                        if (!SSIDs.contains(ssid)) {
                            SSIDs.add(ssid)
                            arrayAdapter.add(ssid)
                        }
                    }
                }
                dialogBuilder.setNegativeButton(getString(R.string.cancel), NetworkPickerCancelListener(this))
                dialogBuilder.setAdapter(arrayAdapter, NetworkPickerItemListener(this, arrayAdapter))
            }.create()
            // Not cancelable, so the user must pick a network or press Cancel.
            alertDialog.setCancelable(false)
            alertDialog.show()
            DialogHelper.styleDialog(applicationContext, alertDialog)
        }
    }

    private fun showConnectionFailed() {
        // Clears progress and resets the button to its change-Wi-Fi label before the failure
        // dialog.
        hideProgress()
        findViewById<Button>(R.id.register_submit_btn).text = getString(R.string.changeWifi)
        showDialog(R.string.cannot_connect_to_robot, R.string.failed_to_connect_to_robot, false,
                null, ConnectionFailedCancelListener, ConnectionFailedRetryListener(this), -1, R.string.cancel, R.string.connect_manually_to_the_robot)
    }

    /**
     * The three Google API client callbacks ignore their events, so a failed connection leaves
     * requestLocationSettings to find the client unusable.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    override fun onConnected(bundle: Bundle?) {

    }

    override fun onConnectionSuspended(i: Int) {

    }

    fun getLastCheckTime(): Long {
        return lastCheckTime
    }

    /**
     * Always refreshes lastCheckTime, but creates and schedules a new executor only when none is
     * running; the checker first runs after 1 s and then every 6 s (1, 7, 13 s …), off the main
     * thread.
     */
    fun startCheckingRobotAp() {
        lastCheckTime = System.currentTimeMillis()
        if (checkExecutor == null || checkExecutor!!.isShutdown || checkExecutor!!.isTerminated || checkExecutor!!.isTerminating) {
            AppLogger.log("EasyWifiIntroActivity", "### START CHECK ROBOT AP CONNECTION")
            checkExecutor = Executors.newScheduledThreadPool(5) as ScheduledThreadPoolExecutor
            checkExecutor!!.scheduleAtFixedRate(robotApChecker, 1, 6, TimeUnit.SECONDS)
        }
    }

    /**
     * shutdown() lets a running check finish but stops further periodic runs; clearing the field
     * lets the next start build a fresh executor.
     */
    fun stopCheckingRobotAp() {
        AppLogger.log("EasyWifiIntroActivity", "### STOP CHECK ROBOT AP CONNECTION")
        if (checkExecutor != null && !checkExecutor!!.isShutdown) {
            checkExecutor!!.shutdown()
            checkExecutor = null
        }
    }

    /**
     * Each function takes the activity explicitly and reads or changes a private member, so code
     * outside the class can drive the flow.
     */
    companion object {
        fun connectToRobotAp(activity: EasyWifiConnectToRobotActivity,SSID: String, pw: String?) = activity.connectToRobotApBySsid(SSID, pw)
        fun checkCurrentWifiFor(activity: EasyWifiConnectToRobotActivity) = activity.checkCurrentWifi()
        fun getRobotScanResults(activity: EasyWifiConnectToRobotActivity) = activity.robotScanResults
        fun getWifiManager(activity: EasyWifiConnectToRobotActivity) = activity.wifiManager
        fun getScanResults(activity: EasyWifiConnectToRobotActivity) = activity.scanResults
        fun isRobotApConnected(activity: EasyWifiConnectToRobotActivity) = activity.robotApConnected
        fun getLocationRequestCode(activity: EasyWifiConnectToRobotActivity) = activity.locationRequestCode
        fun getRobotApSsid(activity: EasyWifiConnectToRobotActivity) = activity.robotApSsid
        fun openAppSettingsFor(activity: EasyWifiConnectToRobotActivity) = activity.openAppSettings()
        fun openWifiSettingsFor(activity: EasyWifiConnectToRobotActivity) = activity.openWifiSettings()
        fun closeScreenFor(activity: EasyWifiConnectToRobotActivity) = activity.closeScreen()
        fun showNetworkPickerFor(activity: EasyWifiConnectToRobotActivity) = activity.showNetworkPicker()
        fun showNoNetworkFoundFor(activity: EasyWifiConnectToRobotActivity) = activity.showNoNetworkFound()
        fun showConnectionFailedFor(activity: EasyWifiConnectToRobotActivity) = activity.showConnectionFailed()
        fun setScanResults(activity: EasyWifiConnectToRobotActivity, scanResults: java.util.ArrayList<ScanResult>?) {activity.scanResults= scanResults}
        fun setRobotScanResults(activity: EasyWifiConnectToRobotActivity, robotScanResults: java.util.ArrayList<ScanResult>?) {
            activity.robotScanResults = robotScanResults
        }
        fun setPasswordDialogShown(activity: EasyWifiConnectToRobotActivity, shown: Boolean) {
            activity.passwordDialogShown = shown
        }
        fun setRobotApConnected(activity: EasyWifiConnectToRobotActivity, connected: Boolean) {
            activity.robotApConnected = connected
        }
    }
}
