package com.jalnomex.android.app.robot.preferences

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

/** The settings menu has no action of its own: every item is left to the system. */
class MenuItemClickListener(private val activity: RobotSettingsActivity) : Toolbar.OnMenuItemClickListener {
    /**
     * Returning false leaves every item unhandled by this listener.
     */
    override fun onMenuItemClick(item: MenuItem?) = false
}
