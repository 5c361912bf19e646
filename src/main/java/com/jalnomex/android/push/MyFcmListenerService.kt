/*
 * Receives Firebase Cloud Messaging pushes and routes each one by its data keys. A "map" entry
 * starts a new-map coroutine and sends an app-wide broadcast. An "exploration_map" entry does the
 * same, and also stores the parsed map in the session. Three floorplan alert codes go to their own
 * handlers, and anything else becomes a notification. showNotification builds a phone and wearable
 * notification keyed by a hash of the payload, so identical texts replace each other. Token
 * refreshes go to a coroutine handler, and saveRegistrationId stores an id together with the app's
 * versionCode.
 */
package com.jalnomex.android.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.app.home.HomeActivity
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap
import com.jalnomex.android.helpers.preferences.PreferenceStore
import com.jalnomex.android.managers.session.SessionManager
import com.jalnomex.android.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class MyFcmListenerService : FirebaseMessagingService() {

    lateinit var handler: Handler
    private val job = Job()
    /**
     * Coroutines in this scope run on the main thread, so onMessageReceived posts the handlers and
     * goes on without waiting for them.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * The same id is used to create the channel and to build each notification; creating a channel
     * whose id already exists leaves that channel in place.
     */
    private val channelId = "NEATO_DEFAULT_CHANNEL_ID"

    override fun onCreate() {
        handler = Handler()
        super.onCreate()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // A message without a sender throws on the !! in the logging below.
        val from = message.from
        val data = message.data
        val payload = data["message"]
        val alertCode = data["message_code"]
        val robotSerial = data["robot_serial"]
        Log.d(logTag, "From: " + from!!)
        Log.d(logTag, "Message: " + payload)
        val isTopic = from.startsWith("/topics/")
        val newMap = data["map"]
        val newExploration = data["exploration_map"]

        // The checks are ordered, so a push that has both "map" and "exploration_map" is handled
        // only as a new map; alert codes are looked at only when neither key is present.
        if (newMap != null) {
            try {
                val mapJson = JSONObject(newMap)
                // optString with a null fallback yields null when the key is absent, so a map
                // without an id reaches the handler as null.
                val mapId: String? = mapJson.optString("id", null)
                val robotSerialFromJson = mapJson.optString("robot_serial", null)
                scope.launch(block = NewMapHandler(this@MyFcmListenerService, robotSerialFromJson, mapId, payload))
                // The handler was only posted to the main thread, so this broadcast can go out
                // before it runs.
                broadcastRobotSerial("com.jalnomex.android.ON_NEW_MAP_AVAILABLE", robotSerialFromJson)
            } catch (ex: Exception) {
                Log.e(logTag, "Exception", ex)
            }
        } else if (newExploration != null) {
            try {
                val mapJson = JSONObject(newExploration)
                val mapId = mapJson.optString("id", null)
                val robotSerialFromJson = mapJson.optString("robot_serial", null)
                // A bare Robot carrying just the serial is enough for the exploration handler.
                val explorationRobot = Robot()
                explorationRobot.serial = robotSerialFromJson
                val explorationBgTask = NewExplorationHandler(this@MyFcmListenerService, explorationRobot, payload, mapId, robotSerialFromJson)
                scope.launch (block = explorationBgTask)
                // This runs in this method, unlike the posted handler, so the session holds the
                // exploration before the broadcast below is sent.
                SessionManager.INSTANCE.putExploration(robotSerialFromJson, PersistentMap.fromJson(mapJson))
                broadcastRobotSerial("com.jalnomex.android.ON_NEW_EXPLORATION_AVAILABLE", robotSerialFromJson)
            } catch (ex: Exception) {
                Log.e(logTag, "Exception", ex)
            }
        } else if (alertCode?.equals("nav_floorplan_load_fail", true) == true) {
            val floorplanLoadFailHandler = FloorplanLoadFailHandler(robotSerial!!, payload)
            floorplanLoadFailHandler.handle()
        } else if (alertCode?.equals("nav_floorplan_setup_fail", true) == true) {
            val floorplanSetupFailHandler = FloorplanSetupFailHandler(robotSerial!!, payload)
            floorplanSetupFailHandler.handle()
        } else if (alertCode?.equals("nav_floorplan_localization_fail", true) == true) {
            val floorplanLocalizationFailHandler = FloorplanLocalizationFailHandler(robotSerial!!, payload)
            floorplanLocalizationFailHandler.handle()
        } else {
            showNotification(payload)
        }
    }

    private fun broadcastRobotSerial(action: String, robotSerial: String) {
        val intent = Intent(action)
        intent.putExtra("ROBOT_SERIAL", robotSerial)
        NeatoApplication.getInstance().sendBroadcast(intent)
    }

    /**
     * Synchronized on the service because lastPushId lives in the companion and is shared by every
     * call.
     */
    internal fun showNotification(payload: String?, screen: Intent? = null) {
        synchronized(this@MyFcmListenerService) {
            if (payload != null && payload.isNotEmpty()) {
                val loginToken = PreferenceStore.getString(applicationContext, "ACCESS_TOKEN", "")
                if (loginToken != null) {
                    // An empty stored ACCESS_TOKEN ends the call without a notification.
                    if (loginToken.equals("", true /* ignoreCase */)) return
                } else {
                    throw NullPointerException()
                }
                // The id comes from the text, so a repeated payload reuses both the notification
                // id and the PendingIntent; for "hello" the hash is 99162322, and a second "hello"
                // replaces the first notification instead of adding one.
                lastPushId = Math.abs(computeHash(payload))
                AppLogger.debug(logTag, "Push HASH CODE = $lastPushId")
                val intent = screen ?: Intent(this, HomeActivity::class.java)
                intent.putExtra("PUSH_MESSAGES", payload)
                intent.putExtra("PUSH_MESSAGE_ID", lastPushId)
                // Together these flags bring an existing HomeActivity to the top and hand it the
                // new intent instead of stacking another copy.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                // The push id is the request code, so each notification keeps its own PendingIntent
                // and extras; FLAG_UPDATE_CURRENT only refreshes the one of an identical payload.
                val pendingIntent = PendingIntent.getActivity(this, lastPushId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                val wearableExtender = NotificationCompat.WearableExtender()
                wearableExtender.setHintHideIcon(true)
                wearableExtender.setContentIcon(R.drawable.notification_icon)
                // The later call is the one that takes effect, so the icon is shown.
                wearableExtender.setHintHideIcon(false)
                wearableExtender.setBackground(BitmapFactory.decodeResource(resources, R.drawable.wearable_push_background))
                // Index 0 refers to the "open on the phone" action added below, the only one on
                // the extender.
                wearableExtender.setContentAction(0)
                var action = NotificationCompat.Action.Builder(R.drawable.ic_smartphone, applicationContext.getString(R.string.open_on_the_phone), pendingIntent)
                wearableExtender.addAction(action.build())
                val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                // Channels exist only from API 26 on; on older versions the channel id set on the
                // builder is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationChannel = NotificationChannel(channelId, "Neato", NotificationManager.IMPORTANCE_DEFAULT)
                    manager.createNotificationChannel(notificationChannel)
                }
                val notificationBuilder = NotificationCompat.Builder(this)
                notificationBuilder.setChannelId(channelId)
                notificationBuilder.setSmallIcon(R.drawable.notification_icon)
                notificationBuilder.setContentTitle(applicationContext.resources.getString(R.string.app_name))
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(payload))
                notificationBuilder.extend(wearableExtender)
                notificationBuilder.setContentText(payload)
                notificationBuilder.setContentIntent(pendingIntent)
                var notification = notificationBuilder.build()
                // Auto-cancel removes the notification when it is tapped, and the default sound is
                // added on top of the builder's settings.
                notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
                notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notification.color = resources.getColor(R.color.color_primary)
                }
                val notificationManager = NotificationManagerCompat.from(this)
                // Posting with an id already on screen replaces that notification.
                notificationManager.notify(lastPushId, notification)
            } else {
                AppLogger.error(logTag, "Push GCM message is empty or null.")
            }
        }
    }

    /**
     * Pairs the id with the versionCode it was saved under, in two separate preference keys.
     */
    internal fun saveRegistrationId(gcmRegId: String?) {
        val appVersion = getAppVersion(applicationContext)
        PreferenceStore.putString(applicationContext, "GCM_REGID", gcmRegId)
        PreferenceStore.putInt(applicationContext, "GCM_APP_VERSION", appVersion)
        AppLogger.info(logTag, "Saving regId on app version $appVersion")
    }

    override fun onNewToken(token: String) {
        Log.d(logTag, "Refreshed token: $token")
        // The token is passed to a handler posted on the main thread, and this method returns at
        // once.
        scope.launch(block = TokenRefreshHandler(this@MyFcmListenerService, token))
    }

    companion object {
        private var logTag = "GcmIntentService"
        /**
         * Companion fields are shared by every instance of the service, and showNotification
         * overwrites this value on each call.
         */
        private var lastPushId = 1
        private var defaultNotificationId = 100

        private fun getAppVersion(context: Context): Int {
            try {
                return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                // The lookup is for the app's own package name, and a NameNotFoundException is
                // rethrown as an unchecked RuntimeException.
                throw RuntimeException("Could not get package name: $e")
            }
        }
    }

    /**
     * output always ends up equal to payload, so the result is String.hashCode of the payload.
     */
    internal fun computeHash(payload: String): Int {
        var output: String = ""
        if (payload.isNotEmpty()) {
            output += payload
        }
        val hash = output.hashCode()
        return hash
    }
}
