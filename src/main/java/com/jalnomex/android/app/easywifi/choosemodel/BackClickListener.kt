package com.jalnomex.android.app.easywifi.choosemodel

import android.view.View

/** The model choice's close button leaves the flow. */
class BackClickListener(private val activity: EasyWifiChooseModelActivity) : View.OnClickListener {
    /**
     * Finishing hands control back to the screen that opened the model choice, and no result is
     * set here.
     */
    override fun onClick(v: View) = activity.finish()
}
