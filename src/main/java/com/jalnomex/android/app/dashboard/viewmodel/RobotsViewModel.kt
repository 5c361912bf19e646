package com.jalnomex.android.app.dashboard.viewmodel

/** The dashboard's robot list, in the account's order. */
class RobotsViewModel(val robots: List<RobotItemViewModel>)
