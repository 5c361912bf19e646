/*
 * Click listeners for the side-menu cells, each holding the side-menu fragment and forwarding one
 * tap. The robot and settings cells call the fragment's presenter directly, while scheduling,
 * floor planning, shop and help go through the fragment's own handlers. None of them reads the
 * clicked view.
 */
package com.jalnomex.android.app.menu

import android.view.View

/** The side menu's cells: each tap goes to the fragment's presenter. */
class RobotCellClickListener(private val fragment: SideMenuFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.openDashboard()
}

class SchedulingClickListener(private val fragment: SideMenuFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.onSchedulingSelected()
}

class FloorPlanningClickListener(private val fragment: SideMenuFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.onFloorPlanningSelected()
}

class ShopClickListener(private val fragment: SideMenuFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.onShopSelected()
}

class HelpClickListener(private val fragment: SideMenuFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.onHelpSelected()
}

class MySettingsClickListener(private val fragment: SideMenuFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.openMySettings()
}
