package com.jalnomex.android.wear

import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Wearable

/** Sends one message to the watch the service last heard from. */
open class ReplyThread(
    private val service: NeatoWearableListenerService,
    private val path: String,
    private val payload: String
) : Thread() {
    override fun run() {
        // With no watch heard from yet, the reply is dropped. The thread blocks until the send
        // completes, and a failed send is only logged.
        val node = service.watchNodeId ?: return
        try {
            Tasks.await(Wearable.getMessageClient(service).sendMessage(node, path, payload.toByteArray()))
        } catch (e: Exception) {
            Log.e("WEAR", "Reply $path not sent", e)
        }
    }
}

/** Tells the watch that the phone is not signed in. */
class LoginReminderThread(service: NeatoWearableListenerService) : ReplyThread(service, "/neato/invalid_token", "{}")
