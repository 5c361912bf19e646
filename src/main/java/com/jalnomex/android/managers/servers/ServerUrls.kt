package com.jalnomex.android.managers.servers

import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.helpers.preferences.PreferenceStore

/**
 * The servers' addresses. Each is a setting: the preference of that name when one is stored,
 * else the app's resource.
 */
object ServerUrls {
    /**
     * Preference keys, not addresses: a value stored under one replaces that server's resource.
     */
    const val BEEHIVE_URL = "BEEHIVE_URL"
    const val NUCLEO_URL = "NUCLEO_URL"

    fun getBeehiveUrl(): String = setting(BEEHIVE_URL, R.string.beehive_url)

    /** The robot's own server as the account lists it, else the robot server setting. */
    fun getNucleoUrl(robot: Robot?): String = robot?.nucleo_url ?: setting(NUCLEO_URL, R.string.nucleo_url)

    private fun setting(key: String, defaultRes: Int): String {
        val context = NeatoApplication.getAppContext()
        // A stored preference wins over the resource, so a server can change without a new build.
        return PreferenceStore.getString(context, key, null) ?: context.getString(defaultRes)
    }

    const val NTP_URL = "NTP_URL"
    const val ROBOT_AP_URL = "ROBOT_AP_URL"

    /** The time server a robot is told to use when it is set up. */
    fun getNtpUrl(): String = setting(NTP_URL, R.string.ntp_url)

    /** A robot in setup mode, reached while the phone is joined to the robot's access point. */
    fun getRobotApUrl(): String = setting(ROBOT_AP_URL, R.string.robot_ap_url)
}
