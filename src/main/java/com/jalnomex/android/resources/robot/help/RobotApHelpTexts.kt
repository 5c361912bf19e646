package com.jalnomex.android.resources.robot.help

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.app.menu.HelpMenuActions

/**
 * What the easy Wi-Fi screens tell and show for a model key of robot_supported_models: how to put
 * the robot in setup mode, its video, and which final texts and timeout dialog belong to it.
 */
object RobotApHelpTexts {
    /**
     * The only model key with texts of its own. Every other key gets the connected texts, video
     * and dialogs.
     */
    private const val D3D5_CONNECTED = "d3d5_connected"

    fun getVideoUrl(model: String): String =
        text(if (model == D3D5_CONNECTED) R.string.easywifi_video_url_d3d5_connected else R.string.easywifi_video_url_connected)

    fun getHelpMessage(model: String): String =
        text(if (model == D3D5_CONNECTED) R.string.easywifi_help_message_d3d5_connected else R.string.easywifi_help_message_connected)

    /**
     * The same line for every model.
     */
    fun getHelpMessageLastLine(model: String): String = text(R.string.easywifi_help_message_last_line)

    /** The last line opens the help page. */
    fun setupHelpLink(model: String, textView: TextView) {
        textView.setOnClickListener { HelpMenuActions.openHelp() }
    }

    /** Help in the toolbar's overflow menu; the screen's menu listener opens it. */
    fun setupToolbarHelp(model: String, toolbar: Toolbar) {
        // Added with no id or listener, so the screen's menu listener has to recognise the item by
        // its title.
        toolbar.menu.add(R.string.easywifi_help)
    }

    /** When a robot never shows up linked: troubleshooting for these models ... */
    fun usesModelErrorDialog(model: String): Boolean = model != D3D5_CONNECTED

    /** ... and, for these, a hint that the robot's software may not support the app. */
    fun usesUnsupportedModelDialog(model: String): Boolean = model == D3D5_CONNECTED

    /**
     * These four pair up as complements: for any model, exactly one of the connected and d3d5
     * views is VISIBLE and the other is GONE.
     */
    fun connectedFinalListVisibility(model: String): Int = visibleUnless(model == D3D5_CONNECTED)

    fun connectedMessageVisibility(model: String): Int = visibleUnless(model == D3D5_CONNECTED)

    fun d3d5ConnectedFinalListVisibility(model: String): Int = visibleUnless(model != D3D5_CONNECTED)

    fun d3d5ConnectedMessageVisibility(model: String): Int = visibleUnless(model != D3D5_CONNECTED)

    /**
     * GONE, not INVISIBLE, so a hidden view takes no space.
     */
    private fun visibleUnless(hidden: Boolean): Int = if (hidden) View.GONE else View.VISIBLE

    /**
     * Read from the application context on each call.
     */
    private fun text(id: Int): String = NeatoApplication.getAppContext().getString(id)
}
