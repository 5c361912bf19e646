package com.jalnomex.android.app.easywifi.finalization

/** Every second: the timer moves on and the account is asked again for the new robot. */
class PollTask(private val activity: EasyConnectFinalActivity) : Runnable {
    /**
     * Both steps run on the UI thread, timer first.
     */
    override fun run() = activity.runOnUiThread {
        activity.updateTimerText()
        activity.launchCoroutine()
    }
}
