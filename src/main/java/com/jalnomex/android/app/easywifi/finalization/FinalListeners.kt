package com.jalnomex.android.app.easywifi.finalization

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jalnomex.android.R

/** The final screen's toolbar, help sheet and timeout dialogs. */
class ToolbarNavigationListener(private val activity: EasyConnectFinalActivity) : View.OnClickListener {
    /**
     * The toolbar's navigation goes home at any point of the wait.
     */
    override fun onClick(v: View) = activity.goHome()
}

/** The help sheet needs nothing done while it moves. */
class BottomSheetCallback(private val activity: EasyConnectFinalActivity) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {}

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}

/** The robot did not show up in time: troubleshooting tips, then home. */
class ModelErrorRunnable(private val activity: EasyConnectFinalActivity) : Runnable {
    /**
     * The one listener given goes home, so pressing OK ends the setup.
     */
    override fun run() = activity.showDialog(R.string.robot_not_connected,
        R.string.troubleshooting_tips_message, false,
        { _, _ -> activity.goHome() }, null, null, R.string.ok, -1, -1)
}

/** The robot did not show up in time, which its software may not support: then home. */
class UnsupportedModelRunnable(private val activity: EasyConnectFinalActivity) : Runnable {
    /**
     * As with the other timeout, the only listener given goes home when OK is pressed.
     */
    override fun run() = activity.showDialog(R.string.model_non_supported_title,
        R.string.model_non_supported_message, false,
        { _, _ -> activity.goHome() }, null, null, R.string.ok, -1, -1)
}
