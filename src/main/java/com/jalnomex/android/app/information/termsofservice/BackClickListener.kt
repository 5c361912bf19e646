package com.jalnomex.android.app.information.termsofservice

import android.view.View

/** The toolbar's back button: closes the screen. */
internal class BackClickListener(private val activity: TermOfServiceActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.finish()
    }
}
