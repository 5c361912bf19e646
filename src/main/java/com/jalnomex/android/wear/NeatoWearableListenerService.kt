/*
 * Turns messages from a wearable node into robot cleaning actions on the handset.
 * onMessageReceived stores the sender's node id and checks the saved REMEMBER_ME flag; if it is
 * not set, it starts a login reminder thread and stops there. Otherwise it picks a branch by
 * substring match on the message path, builds a Robot from the underscore-separated payload, and
 * launches the matching task in a background coroutine. Replies and status updates leave through
 * sendReply and sendCleaningStatusInternal.
 */
package com.jalnomex.android.wear

import android.util.Log
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.controllers.cleaning.CleaningController
import com.jalnomex.android.robotservices.cleaning.CleaningCommand
import com.jalnomex.android.helpers.preferences.PreferenceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class NeatoWearableListenerService : WearableListenerService() {

    private val job = Job()
    /**
     * Every task launched here runs on the Default dispatcher, off the main thread, as a child of
     * the one shared job.
     */
    private val scope = CoroutineScope(Dispatchers.Default + job)

    val nucleoRepository: NucleoRepository by inject()
    val beehiveRepository: BeehiveRepository by inject()

    /**
     * Holds the sender of the most recent message and is overwritten by each one; it stays null
     * until the first message arrives.
     */
    internal var watchNodeId: String? = null

    override fun onMessageReceived(messageEvent: MessageEvent?) {
        super.onMessageReceived(messageEvent)

        // A null event throws here before any handling. The node id is stored before the login
        // check, so it is kept even when the command is not run.
        watchNodeId = messageEvent!!.sourceNodeId
        Log.d("WEAR", "Message received: $messageEvent")

        if (!PreferenceStore.getBoolean(applicationContext, "REMEMBER_ME")) {
            LoginReminderThread(this).start()
            return
        }

        // Payload format: name_serial[_version[_zoneClean]]
        when {
            // Branches are tried in order, so a path such as "/neato/list/start" runs the start
            // branch, not the list branch.
            messageEvent.path.contains("start") -> {
                val data = String(messageEvent.data)
                // Trailing empty fields are dropped, so "Kitchen_ABC123_2_true" gives name
                // Kitchen, serial ABC123, version 2 and zone clean true. A payload with fewer than
                // two fields throws at entities[1].
                val entities = data.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val robotName = entities[0]
                val robotSerial = entities[1]
                val neatoVersion = if (entities.size > 2) entities[2] else null
                // Only "true", in any letter case, gives true; any other text or a missing field
                // gives false.
                val isZoneClean = if (entities.size > 3) entities[3].toBoolean() else false

                val robot = Robot().apply {
                    serial = robotSerial
                    name = robotName
                    this.neatoVersion = neatoVersion
                }

                scope.launch {
                    StartCleaningTask(this@NeatoWearableListenerService, robot, isZoneClean)
                }
            }
            messageEvent.path.contains("stop") -> {
                val data = String(messageEvent.data)
                val entities = data.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val robotName = entities[0]
                val robotSerial = entities[1]
                val neatoVersion = if (entities.size > 2) entities[2] else null

                val robot = Robot().apply {
                    serial = robotSerial
                    name = robotName
                    this.neatoVersion = neatoVersion
                }

                // Each stop message builds its own controller.
                val cleaningController = CleaningController()
                scope.launch {
                    StopCleaningTask(this@NeatoWearableListenerService, cleaningController, robot)
                }
            }
            messageEvent.path.contains("/neato/list") -> scope.launch {
                CleaningListTask(this@NeatoWearableListenerService)
            }

        }
    }

    internal fun sendCleaningStatusInternal(command: CleaningCommand, robot: Robot) {
        scope.launch {
            CleaningStatusSender(this@NeatoWearableListenerService, command, robot)
        }
    }

    internal fun sendReply(path: String, payload: String?) {
        // A null payload is sent as "{}", so the reply thread always gets a non-null body.
        val body = payload ?: "{}"
        Log.v("HANDSET SERVICE", "In reply()")
        Log.v("HANDSET SERVICE", "Path: $path")

        val replyThread = ReplyThread(this, path, body)
        replyThread.start()
    }

    companion object {

        private val TAG = "NeatoWearService"

        private val DELAY_MS: Long = 100
    }
}
