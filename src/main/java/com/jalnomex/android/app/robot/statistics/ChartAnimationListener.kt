package com.jalnomex.android.app.robot.statistics

import android.animation.ValueAnimator

/** Redraws the chart on each step of its animation. */
class ChartAnimationListener(private val chart: RobotCleaningsBarChartView) : ValueAnimator.AnimatorUpdateListener {
    /**
     * invalidate() only schedules a redraw, so the chart redraws on each animation frame.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) = chart.invalidate()
}
