package com.jalnomex.android.services.wifi

import android.content.Context
import com.jalnomex.android.helpers.preferences.PreferenceStore

/** Wi-Fi passwords kept on the phone, in the app's preferences under "SSID_" plus the network name. */
object WifiPasswordStore {
    fun getPassword(context: Context, key: String, defaultValue: String): String =
        PreferenceStore.getString(context, key, defaultValue) ?: defaultValue
}
