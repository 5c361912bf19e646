package com.jalnomex.android.app.register.registerform

import android.view.View

/** The toolbar's back button leaves the form. */
class NavigationClickListener(private val activity: RegisterActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only ends the activity; nothing typed in the form is kept.
        activity.finish()
    }
}
