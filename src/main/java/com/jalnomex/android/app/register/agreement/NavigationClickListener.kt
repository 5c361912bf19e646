package com.jalnomex.android.app.register.agreement

import android.view.View

/** The toolbar's close button leaves the screen. */
class NavigationClickListener(private val activity: AgreeRegisterActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only ends the activity; the screen that started it shows again.
        activity.finish()
    }
}
