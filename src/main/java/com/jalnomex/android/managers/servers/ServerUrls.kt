package com.jalnomex.android.managers.servers

import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.helpers.preferences.PreferenceStore

/**
 * The servers' addresses. Each is a setting: the preference of that name when one is stored,
 * else the app's resource.
 */
object ServerUrls {
    const val BEEHIVE_URL = "BEEHIVE_URL"

    fun getBeehiveUrl(): String = setting(BEEHIVE_URL, R.string.beehive_url)

    private fun setting(key: String, defaultRes: Int): String {
        val context = NeatoApplication.getAppContext()
        return PreferenceStore.getString(context, key, null) ?: context.getString(defaultRes)
    }
}
