package com.jalnomex.android.app.register.registerform

import android.view.View

/** A tap on the country field opens the country list. */
class CountryClickListener(private val activity: RegisterActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Also covers taps on a field that already has focus, which fire no focus change.
        RegisterActivity.accessOpenCountrySelection(activity)
    }
}
