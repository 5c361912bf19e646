package com.jalnomex.android.screens.robot.scheduling.days.repeat

/** The extras the repeat-days screens read. */
object IntentKeys {
    /**
     * One shared instance. Each key is a fixed string, the same on every call.
     */
    val repeatKeys = RepeatKeys()

    class RepeatKeys {
        fun eventsKey() = "EVENTS_LIST"
        fun startTimeKey() = "EDIT_START_TIME"
        fun ecoModeKey() = "EDIT_ECO_MODE"
    }
}
