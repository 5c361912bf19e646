/*
 * Small listeners that pass the statistics screen's clicks and scrolls on. The back button
 * finishes the activity, and the arrow buttons page the time and area charts through the
 * fragment's presenter. The chart title opens the mode popup, and the popup's two choices close it
 * and switch what the time chart shows. hidePopup is shared by those choices and by the scroll
 * listener.
 */
package com.jalnomex.android.app.robot.statistics.localstats

import android.view.View
import android.view.ViewTreeObserver
import com.jalnomex.android.ViewIds

// The statistics screen's listeners.

class BackClickListener(private val activity: RobotStatisticsActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.finish()
}

class CleaningTimePrevClickListener(private val fragment: RobotStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.showPreviousCleaningTimes()
}

class CleaningTimeNextClickListener(private val fragment: RobotStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.showNextCleaningTimes()
}

class CleanedAreaPrevClickListener(private val fragment: RobotStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.showPreviousCleanedArea()
}

class CleanedAreaNextClickListener(private val fragment: RobotStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.showNextCleanedArea()
}

/** Opens the popup that chooses what the time chart shows. */
class TitleCleaningChartClickListener(private val fragment: RobotStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.showCleaningModePopup()
}

class PopupCleaningClickListener(private val fragment: RobotStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The popup closes first, then the presenter switches the time chart to cleaning time
        // alone.
        hidePopup(fragment.view)
        fragment.presenter.showCleaningTimes()
    }
}

class PopupCleaningPlusChargingClickListener(private val fragment: RobotStatisticsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        hidePopup(fragment.view)
        fragment.presenter.showCleaningAndChargingTimes()
    }
}

/** Scrolling closes the popup. */
class ScrollChangedListener(private val fragment: RobotStatisticsFragment) : ViewTreeObserver.OnScrollChangedListener {
    /**
     * Fires on every scroll in the view tree, so any scroll closes an open popup.
     */
    override fun onScrollChanged() = hidePopup(fragment.view)
}

/**
 * Does nothing when the fragment has no view or the popup is not found in it.
 */
private fun hidePopup(view: View?) {
    view?.findViewById<View>(ViewIds.cleaningModePopup)?.visibility = View.GONE
}
