package com.jalnomex.android.utils

import java.util.Locale

/** The device's locale as the account server takes it, e.g. "en_US". */
object LocaleProvider {
    fun getCurrentLocale(): String = Locale.getDefault().toString()
}
