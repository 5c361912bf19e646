package com.jalnomex.android.app.dashboard

import com.jalnomex.android.managers.session.SessionManager

/** Readies the dashboard for the session a sign-in starts: it begins with nothing an earlier session kept. */
object DashboardInitializer {
    fun initialize() {
        // Clears what the session store holds before the new session fills it.
        SessionManager.INSTANCE.clear()
    }
}
