package com.jalnomex.android.app.robot.statistics.maps.details

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds

// The cleaning maps screen's listeners.

class CloseClickListener(private val activity: MapsActivity) : View.OnClickListener {
    override fun onClick(v: View) = MapsActivity.navigateUpFrom(activity)
}

/** The stats item reveals the statistics over the map, or hides them when they show. */
class MenuItemClickListener(private val activity: MapsActivity) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Other items return false, so they are not reported as handled.
        if (item.itemId != R.id.action_stats) return false
        // INVISIBLE and GONE both count as hidden, so either state reveals the statistics.
        MapsActivity.animateFragmentsFrom(activity, activity.findViewById<View>(R.id.statsFragmentContainer).visibility != View.VISIBLE)
        return true
    }
}

class SlideInListener(private val activity: MapsActivity) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        // Shown at the start so the toolbar is visible while it slides in.
        activity.findCachedView(ViewIds.toolbarContainer).visibility = View.VISIBLE
    }
}

class SlideOutListener(private val activity: MapsActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // INVISIBLE keeps the toolbar's layout space after it slides out.
        activity.findCachedView(ViewIds.toolbarContainer).visibility = View.INVISIBLE
    }
}

/** Hides the map once the statistics are revealed over it. */
class RevealShowListener(private val map: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // GONE takes the map out of the layout once covered.
        map.visibility = View.GONE
    }
}

/** Hides the statistics once their reveal has closed. */
class RevealHideListener(private val stats: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // INVISIBLE keeps the statistics' layout space, and the stats item still reads this as
        // hidden.
        stats.visibility = View.INVISIBLE
    }
}
