package com.jalnomex.android.app.information.privacypolicy

import android.view.View

/** The toolbar's back button: closes the screen. */
internal class BackClickListener(private val activity: PrivacyPolicyActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.finish()
    }
}
