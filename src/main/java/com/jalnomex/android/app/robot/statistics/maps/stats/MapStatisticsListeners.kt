/*
 * Small click, menu and scroll listeners that forward user actions. Navigation and menu taps go to
 * static calls on RobotMapStatisticsActivity, while the paging arrows and the time-series popup go
 * to the fragment's presenter. Each popup choice first closes the popup and then switches the
 * series. hidePopup looks the popup up in the fragment's view on every call.
 */
package com.jalnomex.android.app.robot.statistics.maps.stats

import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.Toolbar
import com.jalnomex.android.ViewIds

// The listeners of the cleaning statistics screen and of the statistics beside the cleaning maps.

class NavigationClickListener(private val activity: RobotMapStatisticsActivity) : View.OnClickListener {
    override fun onClick(v: View) = RobotMapStatisticsActivity.close(activity)
}

/**
 * Goes home for any menu item without checking which one; returning true reports the tap as
 * handled.
 */
class MenuItemClickListener(private val activity: RobotMapStatisticsActivity) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        RobotMapStatisticsActivity.goHome(activity)
        return true
    }
}

/**
 * The four arrow listeners only forward to the presenter's matching paging call.
 */
class CleaningTimePrevClickListener(private val fragment: RobotMapStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.showPreviousCleaningTimes()
}

class CleaningTimeNextClickListener(private val fragment: RobotMapStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.showNextCleaningTimes()
}

class CleanedAreaPrevClickListener(private val fragment: RobotMapStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.showPreviousCleanedArea()
}

class CleanedAreaNextClickListener(private val fragment: RobotMapStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.showNextCleanedArea()
}

/** Opens the popup that chooses what the time chart shows. */
class CleaningTitleClickListener(private val fragment: RobotMapStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.positionCleaningPopup()
}

/**
 * Selects the cleaning-only time series after closing the popup.
 */
class PopupCleaningClickListener(private val fragment: RobotMapStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        hidePopup(fragment.view)
        fragment.presenter.showCleaningTimes()
    }
}

/**
 * Selects the cleaning plus charging series after closing the popup.
 */
class PopupCleaningPlusChargingClickListener(private val fragment: RobotMapStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        hidePopup(fragment.view)
        fragment.presenter.showCleaningAndChargingTimes()
    }
}

/** Scrolling closes the popup. */
class ScrollChangedListener(private val fragment: RobotMapStatisticsFragment) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() = hidePopup(fragment.view)
}

/**
 * GONE removes the popup from layout. A fragment without a view, or a view without the popup, is
 * left alone.
 */
private fun hidePopup(view: View?) {
    view?.findViewById<View>(ViewIds.cleaningModePopup)?.visibility = View.GONE
}
