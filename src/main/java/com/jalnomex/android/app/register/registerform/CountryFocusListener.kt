package com.jalnomex.android.app.register.registerform

import android.view.View

/** Moving into the country field opens the country list. */
class CountryFocusListener(private val activity: RegisterActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Losing focus does nothing; only gaining it opens the list.
        if (hasFocus) RegisterActivity.accessOpenCountrySelection(activity)
    }
}
